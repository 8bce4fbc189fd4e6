/*
 * Notice list query: the constructor sets the paging, the keyword and the inherited type.
 * queryStartDate and queryEndDate stay null until set.
 */
package com.lk.produce.function.logistics.entity;

import com.lk.produce.bean.CommonPageParam;

public class NoticeParam extends CommonPageParam {

    public String queryEndDate;

    public String queryStartDate;


    public NoticeParam(int pageNum, int pageSize, String keyword, int type ){
        super(pageNum,pageSize);
        this.type= type;
        this.keyword= keyword;
    }
}
