/*
 * Paged person search by name, optionally limited to one project by code.
 */
package com.lk.produce.function.projectManage.entity;

public class SelectPersonParam {
    public String name;
    public Integer pageNum;
    public Integer pageSize;
    public String projectCode;

    /**
     * Search across all people: projectCode stays null. The pageNum and pageSize are boxed, so
     * null can be passed for either.
     */
    public SelectPersonParam(Integer pageNum, Integer pageSize, String name) {
        super();
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.name = name;
    }

    /**
     * Same search restricted to one project; projectCode comes third, before name.
     */
    public SelectPersonParam(Integer pageNum, Integer pageSize, String projectCode,String name) {
        super();
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.projectCode = projectCode;
        this.name = name;
    }
}
