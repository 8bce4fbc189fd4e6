/*
 * Customer, sales company, salesperson and expected shipment data for an approval;
 * productCompanies uses the same OrderFilterDTO type as ApproveListItemDTO's
 * erpProductCompaniesList.
 */
package com.lk.produce.function.orderApprove.entity;

import com.lk.produce.function.bean.orders.OrderFilterDTO;

import java.util.List;

/**
 * 描述：审批单客户信息
 */
public class ApproveCustomerInfo {

    public Integer customerId;
    public String customerName;
    public String customerAddress;
    public String userMachineAddress;
    public Integer salesCompanyId;
    public String salesCompanyName;
    public String contractSigningCompanyName;
    public String salesName;
    public String salesPhone;
    public String estimatedShipmentDate;
    public List<OrderFilterDTO> productCompanies;
}
