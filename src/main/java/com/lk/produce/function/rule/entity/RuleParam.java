/*
 * Paging request holding a page number and a page size, both supplied through the single
 * constructor.
 */
package com.lk.produce.function.rule.entity;

public class RuleParam {
    public Integer pageNum;
    public Integer pageSize;

    public RuleParam(Integer pageNum, Integer pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
