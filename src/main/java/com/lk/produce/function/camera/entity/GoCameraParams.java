/*
 * Request parameters for a camera list search, covering a keyword, an index name, open id and
 * token, paging, camera type and source, with a getter and a setter for each field.
 */
package com.lk.produce.function.camera.entity;

public class GoCameraParams {
    private String keyWord;
    private String indexName;
    private String openId;
    private String token;
    /**
     * Unlike CameraModuleParam, this class sets no defaults, so paging stays at 0 until the
     * setters are called.
     */
    private int pageNum;
    private int pageSize;
    private int hkType;
    /**
     * A primitive int, so an unset source is 0, whereas CameraParams keeps a nullable Integer for
     * the same role.
     */
    private int source;

    public int getHkType() {
        return this.hkType;
    }

    public String getIndexName() {
        return this.indexName;
    }

    public String getKeyWord() {
        return this.keyWord;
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

    /**
     * Returns the raw int; no null case is possible here.
     */
    public int getSource() {
        return this.source;
    }

    public String getToken() {
        return this.token;
    }

    public void setHkType(int hkType) {
        this.hkType = hkType;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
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

    public void setSource(int source) {
        this.source = source;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
