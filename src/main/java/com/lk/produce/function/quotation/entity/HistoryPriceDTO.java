/*
 * One past order price for an item and customer: unit price before tax, after tax and plain, plus
 * the order's id, number, date and type.
 */
package com.lk.produce.function.quotation.entity;

import java.math.BigDecimal;

public class HistoryPriceDTO{

    public BigDecimal aftTaxUnitPrice;
    public Integer currencyId;
    public Integer customerId;
    public String customerName;
    public String customerNo;
    public String itemName;
    public String orderDate;
    public Integer orderId;
    public String orderNo;
    public Integer orderTypeId;
    public BigDecimal preTaxUnitPrice;
    public BigDecimal unitPrice;
}
