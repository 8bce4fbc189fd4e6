/*
 * Process query by id; the one-argument constructor leaves type null.
 */
package com.lk.produce.function.orderApprove.entity;

public class QueryProcessParam {

    public Integer id;
    public Integer type;

    public QueryProcessParam(Integer id) {
        this.id = id;
    }

    public QueryProcessParam(Integer id, Integer type) {
        this.id = id;
        this.type = type;
    }
}
