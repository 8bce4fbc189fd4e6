package com.lk.produce.function.financial.entity;

import java.math.BigDecimal;

/**
 * One row of the profit and loss report (lkProfit/selectProfitByPage): an item with its amount for
 * each month of the year (read by name, month1 to month12), the year's total and last year's.
 * catalogueLevel is null or 0 for a top row, else the rowNum of its parent row.
 */
public class ProfitLossEntity {
    public Integer rowNum;
    public String itemName;
    public Integer catalogueLevel;
    public BigDecimal month1;
    public BigDecimal month2;
    public BigDecimal month3;
    public BigDecimal month4;
    public BigDecimal month5;
    public BigDecimal month6;
    public BigDecimal month7;
    public BigDecimal month8;
    public BigDecimal month9;
    public BigDecimal month10;
    public BigDecimal month11;
    public BigDecimal month12;
    public BigDecimal accumulatedAmountYear;
    public BigDecimal lastYearSamePerAccAmount;
}
