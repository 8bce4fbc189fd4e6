/*
 * Plain holder for one detail record. Every field is a String except shortQty, so values such as
 * qross and the dates arrive as text and must be parsed before any arithmetic.
 */
package com.lk.produce.function.scheduling.entity;

public class MetalDetailResp {
    public String datum;
    public String numberCode;
    public String produceOrderCode;
    public String qross;
    public String machiningSort;
    public Integer shortQty;
    public String blueprintCode;
    public String blueprintName;
    public String remark;
    public String typeCode;
    public String blueprintSize;
    public String completionStatus;
    public String expectSize;
    public String surfacing;
    public String creationDate;
    public String completionDate;
}
