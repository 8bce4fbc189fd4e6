/*
 * Holds district, keyword and factory filters plus page number and size in public fields, with no
 * checks.
 */
package com.lk.produce.function.go.entity;

/**
 * 流水初始数据查询
 */
public class GoByPageParams {

    public String district;
    public int factoryName;
    public String keyWord;
    public int pageNum;
    public int pageSize;

}
