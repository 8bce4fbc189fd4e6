/*
 * Request body that carries only a page number and a page size.
 */
package com.lk.produce.function.inventory.entity;

public class InventoryParam {
    public int pageNum;
    public int pageSize;

    public InventoryParam(int pageNum, int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
