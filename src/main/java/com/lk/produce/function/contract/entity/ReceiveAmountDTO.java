/*
 * Holds one receivable record: contract, deposit, delivery and outstanding amounts, the order and
 * customer details, and a list of dated recovery entries, with no logic of its own.
 */
package com.lk.produce.function.contract.entity;

import java.math.BigDecimal;
import java.util.List;

public class ReceiveAmountDTO {
    /**
     * Many fields are typed Object, so each holds whatever runtime type the data supplies and must
     * be type-checked before it is cast.
     */
    public Object expectedCompletionDate;
    public Object overdueAmount;
    public BigDecimal recoveryAmount;
    public List<RecoveryDateListDTO> recoveryDateList;
    /**
     * A String rather than a number, so any arithmetic needs the caller to parse it;
     * recoveryAmount, by contrast, stays a BigDecimal.
     */
    public String recoveryRate;
    public Integer id;
    public String regionalManager;
    public Object salesArea;
    public String area;
    public String serialNo;
    public String orderNo;
    public Integer qty;
    public String itemName;
    public String customer;
    public String newCustomer;
    public String personInCharge;
    public String paymentMethod;
    public BigDecimal contractAmount;
    public BigDecimal outstandingAmount;
    public Object supplier;
    public BigDecimal deposit;
    public Object depositPayer;
    public BigDecimal deliveryPayment;
    public Object leasePayment;
    public Object mortgagePayment;
    public Object installmentPlan;
    public Object paymentMode;
    public Object isDepositRefunded;
    public Object isProductReceiptSignedBack;
    public Object businessType;
    public String deliveryDate;
    public Object reasonForDelay;
    public String remarks;
    public Object floatingRatio;
    public String createTm;
    public String modifyTm;
    public Object creator;
    public Object modifier;

    /**
     * One dated amount; unlike the outer record, whose createTm and modifyTm are Strings, its
     * audit fields here are typed Object.
     */
    public static class RecoveryDateListDTO {
        public Integer id;
        public Integer parentId;
        public Integer dateType;
        public String localTitle;
        public String localValue;
        public String recoveryDate;
        public BigDecimal amount;
        public Object modifier;
        public Object modifyTm;
        public Object creator;
        public Object createTm;
    }
}
