/*
 * Paging and filter parameters for list requests.
 */
package com.lk.produce.bean;

public class CommonPageParam {
    public int pageNum;
    public int pageSize;

    /**
     * The Integer filters stay null unless set.
     */
    public Integer id;
    public String keyword;
    public Integer userId;
    public Integer companyId;
    public Integer type;//类型

    /**
     * Leaves pageNum and pageSize at 0; the other constructors set them.
     */
    public CommonPageParam(){}
    public CommonPageParam(int pageNum, int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }

    public CommonPageParam(int pageNum, int pageSize, Integer userId) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.userId = userId;
    }
}
