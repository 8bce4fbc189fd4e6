/*
 * Serializable tab descriptor holding a title plus at most one of: an icon, an untyped extra or a
 * typed data payload. Each constructor fills only the title and one of these. The argument order
 * decides which one is set: (title, extra) against (data, title).
 */
package com.lk.produce.function.arrangement.entity;

import java.io.Serializable;

public class TabItem<T> implements Serializable {
    public String title;
    public int icon;
    public Object extra;
    public T data;

    public TabItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public TabItem(String title) {
        this.title = title;
    }

    public TabItem(String title, Object extra) {
        this.title = title;
        this.extra = extra;
    }

    public TabItem(T data, String title) {
        this.title = title;
        this.data = data;
    }
}
