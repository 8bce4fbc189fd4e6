/*
 * Paged request body scoped to one product id, which can be null because it is boxed.
 */
package com.lk.produce.function.inventory.entity;

public class OrderRecordParam {
    public int pageNum;
    public int pageSize;
    public Integer productId;


    public OrderRecordParam(int pageNum, int pageSize, Integer productId) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.productId = productId;
    }
}
