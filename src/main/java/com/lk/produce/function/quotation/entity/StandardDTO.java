/*
 * One name-value pair, as listed in standards on lines and filter nodes.
 */
package com.lk.produce.function.quotation.entity;

public class StandardDTO {

    public String name;
    public String value;
}
