/*
 * Groups an order's shipment and return records with their counts, total amounts and currency.
 * ErpItemsDTO is the item shape nested in both return and shipment entries, so a change to it
 * affects both lists. The totals are separate fields: nothing here computes them from the lists or
 * checks them against the lists.
 */
package com.lk.produce.function.contract.entity;

import com.lk.produce.function.bean.orders.OrderFilterDTO;

import java.math.BigDecimal;
import java.util.List;

public class ShipmentInfoDTO {
    public OrderFilterDTO erpCurrencies;
    /**
     * Boxed totals stay null when not supplied, so unboxing one into an int without a null check
     * throws a NullPointerException.
     */
    public Integer shipmentTotalCount;
    public Integer returnTotalCount;
    public BigDecimal shipmentTotalAmount;
    public BigDecimal returnTotalAmount;
    public List<ReturnListDTO> returnList;
    public List<ShipmentListDTO> shipmentList;

    /**
     * Several fields are typed Object and carry whatever runtime type the source gives them, so
     * check the type before casting.
     */
    public static class ErpItemsDTO {
        public Integer id;
        public String itemNo;
        public String lwName;
        public String name;
        public String nameHk;
        public String nameZh;
        public Object tonnage;
        public Object unitId;
        public Object isProduct;
        public Object seriesId;
        public Integer createdByUserId;
        public Integer lastEditedUserId;
        public String createdAt;
        public String updatedAt;
        public Integer active;
    }

    public static class ReturnListDTO {
        public Integer id;
        public String serialNo;
        public Integer itemTypeId;
        public Integer qty;
        public BigDecimal unitPrice;
        public BigDecimal finalPrice;
        public String returnDate;
        public Integer salesOrderItemId;
        public Object relatedId;
        public Integer createdByUserId;
        public Integer lastEditedUserId;
        public String createdAt;
        public String updatedAt;
        public Integer active;
        public Integer itemShipmentDetailId;
        public Integer includeContract;
        public Integer includeShipment;
        /**
         * May be null when no item object was supplied, so dereferencing it needs a guard.
         */
        public ErpItemsDTO erpItems;
    }

    public static class ShipmentListDTO {
        public Integer productCompanyId;
        public Integer id;
        public String serialNo;
        public BigDecimal freightCost;
        public String createdAt;
        public String updatedAt;
        public String approver;
        public String remark;
        public String shipmentDate;
        public BigDecimal commision;
        public String originalSerialNo;
        public Integer lastEditedUserId;
        public Integer qty;
        public Object relatedId;
        public BigDecimal insuranceCost;
        public BigDecimal unitPrice;
        public Integer itemTypeId;
        public String approveTm;
        public Integer createdByUserId;
        /**
         * Product companies appear both as this list of objects and as the productCompanyIds
         * string; the two are independent and nothing keeps them consistent.
         */
        public List<OrderFilterDTO> erpProductCompanies;
        public String productCompanyIds;
        public Integer salesOrderItemId;
        public String approveReason;
        public Integer active;
        public BigDecimal finalPrice;
        public ErpItemsDTO erpItems;
        public Integer maxQty;
        public Integer orderItemQty;
    }
}
