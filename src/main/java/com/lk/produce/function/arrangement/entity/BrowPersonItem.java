/*
 * Person entry with a name, a user id and a maxReadTm time string.
 */
package com.lk.produce.function.arrangement.entity;

import java.io.Serializable;

public class BrowPersonItem implements Serializable {
    public String name;
    public int userId;
    public String maxReadTm;
}
