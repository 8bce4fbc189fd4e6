/*
 * Payment terms taken from a past order, with paymentTerms as its display text.
 */
package com.lk.produce.function.quotation.entity;

import com.lk.produce.bean.CommonFilter2;

public class PaymentTermDTO extends CommonFilter2 {

    public String orderDate;
    public Integer orderId;
    public String orderNo;
    public String paymentTerms;

    @Override
    public String provideText() {
        return paymentTerms;
    }
}
