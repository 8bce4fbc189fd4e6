/*
 * Search request made of a keyword, a page number, a page size and an int type, all set together
 * by the constructor.
 */
package com.lk.produce.function.scheduling.entity;

public class FilterParam {
    public String keyWord;
    public int pageNum;
    public int pageSize;
    public int type;

    public FilterParam(String keyWord, int pageNum, int pageSize, int type) {
        this.keyWord = keyWord;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.type = type;
    }
}
