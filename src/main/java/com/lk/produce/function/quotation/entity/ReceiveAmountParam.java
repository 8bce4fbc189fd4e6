/*
 * Paged query from CommonPageParam, narrowed to one orderNo.
 */
package com.lk.produce.function.quotation.entity;

import com.lk.produce.bean.CommonPageParam;

public class ReceiveAmountParam extends CommonPageParam {

    public String orderNo;
}
