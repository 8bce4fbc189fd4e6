/*
 * Request body that names a product by id; spects stays null unless it is set after construction.
 */
package com.lk.produce.function.inventory.entity;

import java.util.List;

public class CartParam {

    public Integer productId;
    public List<Object> spects;

    public CartParam(Integer productId) {
        this.productId = productId;
    }
}
