/*
 * One row of the approval list: order and approval header fields, the customer as an
 * OrderItemDTO.CustomDTO, and per-item progress in itemsList. productCompanyIds is a single String
 * while erpProductCompaniesList holds objects, and orderItemsList is an untyped Object, so readers
 * must check its shape before casting.
 */
package com.lk.produce.function.orderApprove.entity;

import com.lk.produce.function.bean.orders.OrderFilterDTO;
import com.lk.produce.function.contract.entity.OrderItemDTO;

import java.util.List;

public class ApproveListItemDTO {

    public Integer id;
    public Integer orderId;
    public String orderNo;
    public String orderDate;
    public String productionArrangedDate;
    public String salesCompanyName;
    public String productCompanyIds;
    public String contact;
    public String creator;
    public String createTm;
    public String modifier;
    public String modifyTm;
    public String approveStatus;
    public String estimatedShipmentDate;
    public Object orderItemsList;
    public String localProductCompaniesStr;
    public Integer salesCompanyId;
    public OrderItemDTO.CustomDTO erpCustomers;
    public List<ItemsListDTO> itemsList;
    public List<OrderFilterDTO> erpProductCompaniesList;

    /**
     * Each item carries three parallel node-name, status and id sets: prod, ship and special
     * machine. This type is distinct from MachineKeyWordDTO.ItemsListDTO despite the same name.
     */
    public static class ItemsListDTO {

        public Integer itemId;
        public Integer qty;
        public String itemName;
        public String productCompanyName;
        public String proNodeName;
        public Integer prodStatus;
        public String shipNodename;
        public Integer shipStatus;
        public String specialMachineNodename;
        public Integer specialMachineStatus;
        public Integer shipId;
        public Integer specialMachineId;
        public Integer prodId;
        public Integer itemTypeId;
        public Integer productCompanyId;
    }
}
