/*
 * Holds the filters and paging of a punch-record query, with setters only. Every field stays null
 * or 0 until its setter is called, so no default page or page size is supplied.
 */
package com.lk.produce.function.clock.detailclock.entity;

/**
 * One page of punch records of a day, by category, department and name.
 */
public class DetailClockParams {

    private String department;
    private String checkState;
    private String checkType;
    private String clockDate;
    private String name;
    /**
     * Zero unless setPageNum is called, and likewise pageSize below.
     */
    private int pageNum;
    private int pageSize;

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setCheckState(String checkState) {
        this.checkState = checkState;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public void setClockDate(String clockDate) {
        this.clockDate = clockDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
