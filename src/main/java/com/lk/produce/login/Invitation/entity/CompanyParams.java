/*
 * Paging query holder for a company name search, filled either through the three-argument
 * constructor or through the setters after the empty constructor; the getters return the fields
 * unchanged.
 */
package com.lk.produce.login.Invitation.entity;

public class CompanyParams {

    private String companyName;
    private int pageNum;
    private int pageSize;

    public CompanyParams() {
    }

    public String getCompanyName() {
        return companyName;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Stores the arguments as given, with no range check on page number or page size.
     */
    public CompanyParams(String companyName, int pageNum, int pageSize) {
        this.companyName = companyName;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
