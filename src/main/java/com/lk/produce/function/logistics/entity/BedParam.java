/*
 * Paged search request that sets the inherited keyword after super has set the page number and
 * page size.
 */
package com.lk.produce.function.logistics.entity;

import com.lk.produce.bean.CommonPageParam;

public class BedParam extends CommonPageParam {
    public BedParam(int pageNum, int pageSize, String keyword) {
        super(pageNum, pageSize);
        this.keyword = keyword;
    }
}
