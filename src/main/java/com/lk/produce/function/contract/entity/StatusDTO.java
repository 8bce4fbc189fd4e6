/*
 * Pairs an int value with name and type strings and returns name as its text; neither constructor
 * sets value, so it stays 0.
 */
package com.lk.produce.function.contract.entity;

import com.lk.produce.bean.CommonFilter;

public class StatusDTO extends CommonFilter {
    public int value;
    public String name;
    public String type;

    public StatusDTO() {
    }

    public StatusDTO(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String provideText() {
        return name;
    }
}
