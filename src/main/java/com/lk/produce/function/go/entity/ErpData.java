package com.lk.produce.function.go.entity;

/**
 * One "title: value" row of an ERP order's information.
 */
public class ErpData {
    private final String title;
    private final String name;

    public ErpData(String title, String name) {
        this.title = title;
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }
}
