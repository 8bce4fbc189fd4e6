/*
 * Builds a comment page request that sets page number and size through CommonPageParam and stores
 * the given id.
 */
package com.lk.produce.function.worknew.entity;

import com.lk.produce.bean.CommonPageParam;

public class CommentParam extends CommonPageParam {

    public CommentParam(Integer id, int pageNum, int pageSize) {
        super(pageNum, pageSize);
        this.id = id;
    }
}
