/*
 * Carries one option line: its group, id, name, quantity, unit price and amount, together with the
 * machine category, tonnage name, model and a numeric type.
 */
package com.lk.produce.function.quotation.entity;

import java.math.BigDecimal;

public class AddLineParam {
    public String categoryMachineName;
    public String categoryTonnageName;
    public Integer id;
    public String model;
    public BigDecimal optionAmount;
    public String optionGroup;
    public Integer optionId;
    public String optionName;
    public Integer optionQty;
    public BigDecimal optionUnitPrice;
    public Integer type;
}
