/*
 * Request parameters for a camera query, covering a camera id, open id, token, query date, paging,
 * a select value and a source, with getters and setters for all fields except the public loop
 * flag.
 */
package com.lk.produce.function.camera.entity;

public class CameraParams {
    private String hkId;
    /**
     * The only public field: callers read and write it directly, since it has no accessors.
     */
    public boolean loop;
    private String openId;
    private int pageNum;
    private int pageSize;
    private String queryDate;
    private int select;
    /**
     * Held as Integer so that an unset source stays null instead of becoming 0 at once.
     */
    private Integer source;
    private String token;

    public String getHkId() {
        return this.hkId;
    }

    public String getOpenId() {
        return this.openId;
    }

    public int getPageNum() {
        return this.pageNum;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public String getQueryDate() {
        return this.queryDate;
    }

    public int getSelect() {
        return this.select;
    }

    /**
     * Unboxing a null Integer would throw, so a null source maps to 0. For example, a new instance
     * returns 0, and after setSource(3) it returns 3.
     */
    public int getSource() {
        return this.source == null ? 0 : this.source;
    }

    public String getToken() {
        return this.token;
    }

    public void setHkId(String hkId) {
        this.hkId = hkId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setQueryDate(String queryDate) {
        this.queryDate = queryDate;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    /**
     * Takes an int, so once it has been called the stored source can no longer be null.
     */
    public void setSource(int source) {
        this.source = source;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
