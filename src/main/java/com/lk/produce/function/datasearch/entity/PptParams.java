/*
 * Holds the paging of the QR-code query. Both fields start at 0 until a caller sets them.
 */
package com.lk.produce.function.datasearch.entity;

/**
 * qr/queryQrCodes paging.
 */
public class PptParams {
    private int pageNum;
    private int pageSize;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
