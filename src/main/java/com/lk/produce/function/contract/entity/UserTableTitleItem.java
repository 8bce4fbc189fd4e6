/*
 * Bare holder of two boolean flags and six strings; new instances start false and null.
 */
package com.lk.produce.function.contract.entity;

public class UserTableTitleItem {
    public boolean visible;
    public boolean isMoney;
    public String mapping;
    public String slot;
    public String label;
    public String prop;
    public String minWidth;
    public String align;
}
