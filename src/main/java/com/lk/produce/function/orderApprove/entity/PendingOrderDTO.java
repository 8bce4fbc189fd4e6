/*
 * Pending-approval order row; getItemType returns localType, an int that stays 0 unless the code
 * building the list sets it, independent of the Integer type field.
 */
package com.lk.produce.function.orderApprove.entity;

import app.item.ItemTyped;

/**
 * 描述：待审批订单
 */
public class PendingOrderDTO implements ItemTyped {

    public String approveName;
    public String orderNo;
    public Integer orderId;
    public Integer itemId;
    public String itemName;
    public Integer approveId;
    public Integer qty;
    public String shipmentDate;
    public String estimatedDate;
    public String nodeName;
    public Integer userId;
    public Integer type;
    public String userEmail;
    public String username;
    public Integer prodId;
    public Integer specialMachineId;
    public Integer salesCompanyId;
    public int localType;//本地增加type
    public String productDate;

    @Override
    public int getItemType() {
        return localType;
    }
}
