/*
 * Order submission body: an order number, a total, and one SettleParam per product with its price
 * and count.
 */
package com.lk.produce.function.inventory.entity;

import java.math.BigDecimal;
import java.util.List;

public class SubmitOrderParam {

    public String orderNo;
    public BigDecimal totalPrice;
    public List<SettleParam> settleParams;

    public static class SettleParam {
        public Integer productId;
        public BigDecimal price;
        public int count;
    }
}
