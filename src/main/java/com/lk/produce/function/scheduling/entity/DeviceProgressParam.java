/*
 * Request holding an order code, a status and paging values. The no-argument constructor leaves
 * both strings null and both page values at 0.
 */
package com.lk.produce.function.scheduling.entity;

public class DeviceProgressParam {
    public String orderCode;
    public int pageNum;
    public int pageSize;
    public String status;

    public DeviceProgressParam(){}

    public DeviceProgressParam(String orderCode, int pageNum, int pageSize, String status) {
        this.orderCode = orderCode;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.status = status;
    }
}
