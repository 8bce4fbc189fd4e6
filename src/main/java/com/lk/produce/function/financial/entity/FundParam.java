/*
 * Query holder for fund lookups. Each constructor fills one combination of fields and leaves the
 * rest null: either a single fundDate with an optional department and classification item, or a
 * start and end date range.
 */
package com.lk.produce.function.financial.entity;

public class FundParam {
    public String fundDate;
    public String departMent;
    public String classificationItem;
    public String fundDateStart;
    public String fundDateEnd;

    public FundParam(String fundDate) {
        this.fundDate = fundDate;
    }

    public FundParam(String fundDate, String departMent) {
        this.fundDate = fundDate;
        this.departMent = departMent;
    }

    public FundParam(String fundDate, String departMent, String classificationItem) {
        this.fundDate = fundDate;
        this.departMent = departMent;
        this.classificationItem = classificationItem;
    }

    /**
     * Range form: sets department, classification item, fundDateStart and fundDateEnd, and leaves
     * fundDate null.
     */
    public FundParam(String departMent, String classificationItem, String fundDateStart, String fundDateEnd) {
        this.departMent = departMent;
        this.classificationItem = classificationItem;
        this.fundDateStart = fundDateStart;
        this.fundDateEnd = fundDateEnd;
    }
}
