package com.lk.produce.function.arrangement.entity;

public class ProjectFilterParam {
    // sortType 1: 默认排序 按照 orderNum orderNum asc, creator asc  2:创建时间降序   3:创建时间升序
    // done 0:未完结  1:已完结  不填查询全部

    public Integer sortType = 1;
    /**
     * Boxed so it can stay null. A primitive would always hold 0.
     */
    public Integer done;
}
