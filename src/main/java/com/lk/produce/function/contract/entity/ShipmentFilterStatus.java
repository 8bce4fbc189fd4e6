/*
 * Pairs an integer type with a title, sets the inherited title field and returns that title as its
 * text.
 */
package com.lk.produce.function.contract.entity;

import com.lk.produce.function.bean.orders.OrderFilterBase;

public class ShipmentFilterStatus extends OrderFilterBase {

    public int type;

    public ShipmentFilterStatus(int type, String title) {
        this.type = type;
        this.title = title;
    }

    @Override
    public String provideText() {
        return title;
    }
}
