package com.lk.produce.function.datasearch.entity;

/**
 * sysFileSearchLog/deleteSysFileSearchLogByKeyWord: the search keyword to delete.
 */
public class DeteleParams {
    public String keyWord;
}
