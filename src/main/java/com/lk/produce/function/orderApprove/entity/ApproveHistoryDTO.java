/*
 * Plain record of ids, quantity, dates and audit strings; every date stays a String and every
 * numeric field an Integer, so unset values can be null.
 */
package com.lk.produce.function.orderApprove.entity;

public class ApproveHistoryDTO {

    public Integer historyId;
    public Integer id;
    public Integer parentId;
    public String requirementId;
    public String productDate;
    public Integer qty;
    public String remark;
    public String createTm;
    public String modifyTm;
    public String creator;
    public String modifier;
    public Integer itemId;
    public Integer status;
    public String shippingCost;
    public Integer productCompanyId;
    public String estimatedDate;
    public String serialNo;
}
