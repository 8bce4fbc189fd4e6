/*
 * One financial line item: type, month-year label, item name, decimal value, an untyped tonnage,
 * remark, count, and creator and modifier audit fields.
 */
package com.lk.produce.function.financial.entity;

import java.math.BigDecimal;

public class FinancialDetailEntity {
    public Integer id;
    public Integer financialType;
    public String monthYear;
    public String itemName;
    public BigDecimal value;
    public Object tonnage;
    public String remark;
    public Integer count;
    public String creator;
    public String modifier;
    public String modifyTm;
    public String createTm;
}
