/*
 * One chart entry: a name with an amount and a count, both BigDecimal.
 */
package com.lk.produce.function.sale.entity;

import java.math.BigDecimal;

public class ChartsItemDTO {
    public String name;
    public BigDecimal amount;//（万元）
    public BigDecimal count;//（单）
}
