/*
 * Floor query filter: a keyword and an int full value, 0 unless set.
 */
package com.lk.produce.function.logistics.entity;

public class FloorParam {
    public String keyWord;

    public int full;
}
