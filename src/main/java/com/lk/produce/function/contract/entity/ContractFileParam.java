/*
 * Adds an order id and an order number to the inherited paging parameters.
 */
package com.lk.produce.function.contract.entity;

import com.lk.produce.bean.CommonPageParam;

public class ContractFileParam extends CommonPageParam {
    public Integer orderId;
    public String orderNo;
}
