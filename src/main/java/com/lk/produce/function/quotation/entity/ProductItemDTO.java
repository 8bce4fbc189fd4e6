/*
 * Product option row with prices, machine and tonnage ids and option details. getItemType returns
 * localType, so one class can fill different row kinds in a typed list.
 */
package com.lk.produce.function.quotation.entity;

import app.item.ItemTyped;

import java.math.BigDecimal;

public class ProductItemDTO implements ItemTyped {

    public String optionGroup;
    public Integer machineType;
    public int localType;
    public String creator;
    public BigDecimal salePrice;
    public BigDecimal price;
    public String modifyTm;
    public Integer type;
    public Integer tonnageId;
    public Integer id;
    public Integer machineId;
    public String optionName;
    public Integer categoryId;
    public String machineName;
    public Integer status;
    public String createTm;
    public String modifier;
    /**
     * Primitive int, so it reads 0 when unset.
     */
    public int optionQty;
    public String model;
    public BigDecimal basePrice;
    public BigDecimal machinePrice;//差价
    public String tonnage;
    /**
     * Sets localType, which the no-argument constructor leaves at 0.
     */
    public ProductItemDTO(int localType) {
        this.localType = localType;
    }

    @Override
    public int getItemType(){
        return localType;
    }

    public ProductItemDTO() {
    }
}
