/*
 * Paged stock query by item id, with serial numbers to check and codes to filter.
 */
package com.lk.produce.function.orderApprove.entity;

import com.lk.produce.bean.CommonPageParam;

import java.util.List;

public class ProductStockParam extends CommonPageParam {

    public Integer itemId;
    public String checkSerialNos;

    public List<String> filterCodes;
}
