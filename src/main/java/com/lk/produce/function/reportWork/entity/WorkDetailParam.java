/*
 * Adds number code, produce order code, blueprint code and u9OrderCode filters to the inherited
 * paging parameters.
 */
package com.lk.produce.function.reportWork.entity;

import com.lk.produce.bean.CommonPageParam;

public class WorkDetailParam extends CommonPageParam {
    public String numberCode;
    public String produceOrderCode;
    public String blueprintCode;
    public String u9OrderCode;
}
