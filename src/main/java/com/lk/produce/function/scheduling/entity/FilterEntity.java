/*
 * Pairs an int id with a name.
 */
package com.lk.produce.function.scheduling.entity;

public class FilterEntity {

    public int id;
    public String name;
}
