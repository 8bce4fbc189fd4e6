/*
 * Carries a customer's id and name with payment and rent terms. payType starts at 1, and every
 * other field starts null.
 */
package com.lk.produce.function.quotation.entity;

import java.math.BigDecimal;

public class BindCustomParam {
    public Integer customerId;
    public String customerName;
    public Integer id;
    public String payRemark;
    public Integer payType=1;//付款方式
    public Integer rentMonth;
    public BigDecimal rentRate;
    public Integer rentType;
}
