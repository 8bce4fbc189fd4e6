/*
 * Carries a record id, an option id and a quantity. The no-argument constructor leaves all three
 * null.
 */
package com.lk.produce.function.quotation.entity;

public class SurroundParam {
    public Integer id;
    public Integer optionId;
    public Integer qty;

    public SurroundParam() {
    }

    public SurroundParam(Integer id, Integer optionId, Integer qty) {
        this.id = id;
        this.optionId = optionId;
        this.qty = qty;
    }
}
