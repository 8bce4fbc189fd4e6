/*
 * Wraps one detail value of any type with a title and an int type code.
 */
package com.lk.produce.function.contract.entity;

public class HistoryDetailItem<T> {
    public T detailItem;
    public String title;
    public int type;
}
