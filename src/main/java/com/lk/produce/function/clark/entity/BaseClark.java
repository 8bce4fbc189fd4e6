/*
 * Paged response wrapper: content holds a payload of type T, with item count, page count, current
 * page and page size beside it.
 */
package com.lk.produce.function.clark.entity;

import com.lk.produce.core.http.BaseResp;

public class BaseClark<T> extends BaseResp<Object> {
    public T content;
    public int total_items;
    public int total_pages;
    public int current_page;
    public int page_size;

}
