/*
 * Carries either an id or a type string, and each constructor leaves the other null.
 */
package com.lk.produce.function.quotation.entity;

public class RefreshOrderEvent {
    public Integer id;
    public String type;

    public RefreshOrderEvent(Integer id) {
        this.id = id;
    }

    public RefreshOrderEvent(String type) {
        this.type = type;
    }
}
