/*
 * Nests sales order product data three levels deep: a top summary with totals and filter options,
 * groups of items with their own totals, and item lines that each link to a catalogue item. Money
 * is BigDecimal to keep exact decimal amounts, and counts are nullable Integer, so an absent value
 * stays null instead of becoming 0.
 */
package com.lk.produce.function.contract.entity;

import com.lk.produce.function.bean.orders.OrderFilterDTO;

import java.math.BigDecimal;
import java.util.List;

public class ErpProductDTO {

    public List<ErpProductItemDTO> list;
    public BigDecimal purchaseAmount;
    public BigDecimal salesAmount;
    public BigDecimal salesUnitAmount;
    public Integer totalCount;
    public OrderFilterDTO erpCurrencies;
    public OrderFilterDTO erpOrderTypes;

    /**
     * One group of item lines, with subtotals shaped like the top-level totals.
     */
    public static class ErpProductItemDTO {
        public List<ListDTO> list;
        public BigDecimal purchaseAmount;
        public BigDecimal salesAmount;
        public BigDecimal salesUnitAmount;
        public Integer totalCount;
        public static class ListDTO {
            public Integer active;
            public BigDecimal agentPurchasePrice;
            public BigDecimal agentSellingPrice;
            /**
             * An item line may hold child lines of the same type, so the data forms a tree; code
             * walking it needs recursion or a stack and must handle null children.
             */
            public List<ListDTO> children;
            public String createdAt;
            public Integer createdByUserId;
            public ErpItemsDTO erpItems;
            public Integer erpMachineTypeId;
            public String estimatedShipmentDate;
            public BigDecimal finalPrice;
            public Integer id;
            public String idraSerialNo;
            public Integer isRepurchaseMachine;
            public Integer itemId;
            public Integer itemTypeId;
            public Integer lastEditedUserId;
            public Integer originalItemId;
            public BigDecimal purchaseAmount;
            public BigDecimal purchasePrice;
            public Integer qty;
            public Integer relatedId;
            public Integer relatedStockId;
            public String remark;
            public Integer returnCount;
            public Integer salesOrderId;
            public String tempSerialNo;
            public BigDecimal unitPrice;
            public String updatedAt;
            /**
             * Most fields here are typed Object and hold whatever runtime type the source
             * supplies; only id, itemNo and the three name variants have fixed types.
             */
            public static class ErpItemsDTO {
                public Object active;
                public Object createdAt;
                public Object createdByUserId;
                public Integer id;
                public Object isProduct;
                public String itemNo;
                public Object lastEditedUserId;
                public Object lwName;
                public String name;
                public String nameHk;
                public String nameZh;
                public Object seriesId;
                public Object tonnage;
                public Object unitId;
                public Object updatedAt;
            }
        }
    }
}
