/*
 * Request body for a paged query by factory type, defaulting to page 1 with 1000 rows per page.
 */
package com.lk.produce.function.go.entity;

public class GoParams {
    public int pageNum = 1;
    public int pageSize = 1000;
    public int factoryType;

    public GoParams(int factoryType) {
        this.factoryType = factoryType;
    }
}
