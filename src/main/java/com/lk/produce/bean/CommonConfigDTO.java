/*
 * Pairs a type with a raw json string; nothing here parses it.
 */
package com.lk.produce.bean;

public class CommonConfigDTO {
    public String type;
    public String json;
}
