/*
 * Carries either a discount (amount and rate) or a machine quantity for record id. discountRate is
 * a String, while discountAmount is a BigDecimal.
 */
package com.lk.produce.function.quotation.entity;

import java.math.BigDecimal;

public class DiscountParam {
    public Integer id;
    public Integer machineQty;
    public BigDecimal discountAmount;
    public String discountRate;
    /** Set when the machine row (not the discount) was edited. */
    public Integer modifiedMachineIndex;

    public DiscountParam(Integer id, BigDecimal discountAmount, String discountRate) {
        this.id = id;
        this.discountAmount = discountAmount;
        this.discountRate = discountRate;
    }

    public DiscountParam() {
    }

    /**
     * Quantity-only form, where the discount fields and modifiedMachineIndex stay null.
     */
    public DiscountParam(Integer id, Integer machineQty) {
        this.id = id;
        this.machineQty = machineQty;
    }
}
