/*
 * Detail response made of one order header and a list of settle lines, each line with its own
 * product, price, count and status.
 */
package com.lk.produce.function.inventory.entity;

import java.math.BigDecimal;
import java.util.List;

public class InventoryDetailEntity {

    public LkProductOrderDTO lkProductOrder;
    public List<LkProductSettleDTO> lkProductSettle;

    /**
     * Order header; the total is a BigDecimal, so decimal amounts keep exact precision.
     */
    public static class LkProductOrderDTO {
        public BigDecimal toatlAmount;
        public Integer status;
        public Integer userId;
        public String orderNo;
        public Integer id;
        public String creator;
        public String createTm;
        public String modifier;
        public String modifyTm;
    }

    /**
     * One settle line, which carries orderNo alongside a product id, name, unit price and count.
     */
    public static class LkProductSettleDTO {
        public String orderNo;
        public BigDecimal price;
        public Integer productId;
        public String productName;
        public Integer count;
        public Integer status;
        public Integer id;
        public String creator;
        public String createTm;
        public String modifier;
        public String modifyTm;
    }
}
