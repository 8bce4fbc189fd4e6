/*
 * Date range for cash queries, fundDateStart and fundDateEnd, both set by the constructor.
 */
package com.lk.produce.function.financial.entity;

public class CashParam {
    public String fundDateStart;
    public String fundDateEnd;

    public CashParam(String fundDateStart, String fundDateEnd) {
        this.fundDateStart = fundDateStart;
        this.fundDateEnd = fundDateEnd;
    }
}
