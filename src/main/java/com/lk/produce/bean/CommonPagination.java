package com.lk.produce.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a paged list as the server sends it: the rows of this page and the total row count
 * of all pages.
 */
public class CommonPagination<T> implements Serializable {
    public List<T> list;
    public int total;
    public int pageNum;
    public int pages;
}
