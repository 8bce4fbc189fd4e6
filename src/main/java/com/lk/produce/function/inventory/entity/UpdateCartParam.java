/*
 * Request body that sets the product count of one cart entry, identified by its id.
 */
package com.lk.produce.function.inventory.entity;

public class UpdateCartParam {

    public Integer id;
    public Integer productCount;

    public UpdateCartParam(Integer id, Integer productCount) {
        this.id = id;
        this.productCount = productCount;
    }
}
