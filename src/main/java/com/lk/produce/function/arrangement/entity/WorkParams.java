/*
 * Query parameters for paged or keyword searches by user, optionally limited to a list of objIds.
 * sortType, done and weeks are set by no constructor and stay null unless assigned afterwards.
 * Each constructor sets only its own fields, so the other Integer fields stay null as well.
 */
package com.lk.produce.function.arrangement.entity;

import java.io.Serializable;
import java.util.List;

public class WorkParams implements Serializable {

    public List<String> objIds; // 通过 id 查询

    public String keyWord;
    /**
     * Always set together with keyWord by the keyword constructors, so both names carry the same
     * text.
     */
    public String keyword;
    public Integer pageNum;
    public Integer pageSize;
    public Integer userId;
    public Integer sortType;
    public Integer done;//0 未完结  1 已完结
    public Integer weeks;

    public WorkParams(int pageNum, int pageSize, Integer userId) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.userId = userId;
    }

    public WorkParams(int pageNum, int pageSize, String keyWord, Integer userId) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.userId = userId;
        this.keyWord = keyWord;
        keyword = keyWord;
    }

    /**
     * No paging values are set, so pageNum and pageSize stay null.
     */
    public WorkParams(String keyWord, Integer userId) {
        this.userId = userId;
        this.keyWord = keyWord;
        this.keyword = keyWord;
    }

    /**
     * Selects by objIds, leaving both keyword fields null.
     */
    public WorkParams(int pageNum, int pageSize, Integer userId, List<String> objIds) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.userId = userId;
        this.objIds = objIds;
    }
}
