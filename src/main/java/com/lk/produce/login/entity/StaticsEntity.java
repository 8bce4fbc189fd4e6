/*
 * Serializable row pairing a user id and name with a count and with company and department names.
 */
package com.lk.produce.login.entity;

import java.io.Serializable;

public class StaticsEntity implements Serializable {
    public Integer userId;
    public Integer count;
    public String name;
    public String companyName;
    public String deptName;
}
