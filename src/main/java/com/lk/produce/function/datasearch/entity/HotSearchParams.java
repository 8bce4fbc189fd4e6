/*
 * The only constructor requires the query type, yet the field stays public and writable.
 */
package com.lk.produce.function.datasearch.entity;

public class HotSearchParams {
    public int queryType;

    public HotSearchParams(int queryType) {
        this.queryType = queryType;
    }
}
