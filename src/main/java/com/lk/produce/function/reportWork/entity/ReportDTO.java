/*
 * Plain data holder for one report record, with public fields for order, blueprint, craft,
 * machine, time and price values. Quantities and the total price are BigDecimal, while times and
 * hours are kept as strings. The mo and moBlueprint fields are untyped Object values.
 */
package com.lk.produce.function.reportWork.entity;

import java.math.BigDecimal;

public class ReportDTO {
    public Integer id;
    public String machining;
    public String blueprintName;
    public String name;
    public String blueprintCode;
    public BigDecimal qross;
    public Integer orderId;
    public String orderCode;
    public Integer orderDetailId;
    public Object mo;
    public String craft;
    public String machine;
    public String jobNumber;
    public String workTime;
    public Object moBlueprint;
    public String reportId;
    public String creator;
    public String modifier;
    public String createTm;
    public String modifyTm;
    public String totalHours;
    public String workH;
    public String numberCode;
    public BigDecimal weldingQty;
    public String workContent;
    public String typeCode;
    public BigDecimal totalPrice;
}
