/*
 * Paging query holder scoped to one company id, filled through the three-argument constructor or
 * the setters, with getters returning the fields unchanged.
 */
package com.lk.produce.login.Invitation.entity;

public class RoleParams {

    private int companyId;
    private int pageNum;
    private int pageSize;

    public RoleParams() {
    }

    public int getCompanyId() {
        return companyId;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * No validation: zero or negative page values are stored as given.
     */
    public RoleParams(int companyId, int pageNum, int pageSize) {
        this.companyId = companyId;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
