/*
 * Plain public-field holder for confirming a report: a BigDecimal report count, ids for the order
 * detail and template, and craft, machine, type and order values.
 */
package com.lk.produce.function.reportWork.entity;

import java.math.BigDecimal;

public class ConfirmReportParam {
    public BigDecimal reportNum;//报工的个数
    public String blueprintCode;
    public Integer isSelfCheck;
    public Integer orderDetailId;
    public Integer templateId;
    public String craftCheckJson;
    public String craft;
    public String machine;
    public Integer reportType;
    public String orderCode;
}
