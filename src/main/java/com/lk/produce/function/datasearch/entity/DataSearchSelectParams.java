/*
 * Carries a keyword, a page number, a page size and a query type for a search request, without the
 * grade list, file type or index name of DataSearchParams. All four are String or Integer, so any
 * unset value stays null.
 */
package com.lk.produce.function.datasearch.entity;

public class DataSearchSelectParams {
    private String keyWord;
    private Integer pageNum;
    private Integer pageSize;
    /**
     * Integer with no allowed set of values checked here; HotSearchParams and HotSearchEntity also
     * carry a queryType, as a primitive int.
     */
    private Integer queryType;

    public DataSearchSelectParams() {
    }
    public String getKeyWord() {
        return keyWord;
    }

    public Integer getPageNum() {
        return pageNum;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public Integer getQueryType() {
        return queryType;
    }
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setQueryType(Integer queryType) {
        this.queryType = queryType;
    }

    /**
     * Three Integer parameters follow the keyword, so passing them out of order compiles without
     * error.
     */
    public DataSearchSelectParams(String keyWord, Integer pageNum, Integer pageSize, Integer queryType) {
        this.keyWord = keyWord;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.queryType = queryType;
    }
}
