package com.lk.produce.function.datasearch.entity;

/**
 * sysFile/selectById: the file to edit.
 */
public class ComplieParams {
    public Integer id;
}
