/*
 * Adds an order detail id and an order number to the inherited paging parameters.
 */
package com.lk.produce.function.reportWork.entity;

import com.lk.produce.bean.CommonPageParam;

public class QueryReportParam extends CommonPageParam {
    public Integer orderDetailId;
    public String orderNo;
}
