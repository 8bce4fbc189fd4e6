/*
 * Paging query for profit and loss rows by item type, year and month range. The constructor takes
 * its parameters as itemType, pageNum, pageSize, year, startMonth, endMonth, which differs from
 * the field order.
 */
package com.lk.produce.function.financial.entity;

public class ProfitLossParam {
    public String endMonth;
    public Integer itemType;
    public int pageNum;
    public int pageSize;
    public String startMonth;
    public String year;

    public ProfitLossParam(Integer itemType, int pageNum, int pageSize, String year, String startMonth, String endMonth) {
        this.endMonth = endMonth;
        this.itemType = itemType;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.startMonth = startMonth;
        this.year = year;
    }
}
