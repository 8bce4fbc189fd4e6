/*
 * Paging query for one record: the paging goes to CommonPageParam, and the id goes into its
 * inherited field.
 */
package com.lk.produce.function.logistics.entity;

import com.lk.produce.bean.CommonPageParam;

public class MealListParam extends CommonPageParam {

    public MealListParam(Integer id, int pageNum, int pageSize) {
        super(pageNum, pageSize);
        this.id = id;
    }
}
