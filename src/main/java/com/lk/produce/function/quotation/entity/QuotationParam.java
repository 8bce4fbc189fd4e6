/*
 * Query by machine name, tonnage, keyword, machine type and type, all set by the one constructor.
 * Tonnage is a String here.
 */
package com.lk.produce.function.quotation.entity;

public class QuotationParam {
    public String machineName;
    public String tonnage;
    public String keyword;
    public Integer machineType;
    public Integer type;

    public QuotationParam(String machineName, String tonnage, String keyword, Integer machineType, Integer type) {
        this.machineName = machineName;
        this.tonnage = tonnage;
        this.keyword = keyword;
        this.machineType = machineType;
        this.type = type;
    }
}
