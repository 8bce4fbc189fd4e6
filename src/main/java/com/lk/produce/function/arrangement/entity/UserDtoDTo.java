/*
 * User entry with department, status, level and ids, plus an isSelect flag that starts false. The
 * (name, filterId) constructor builds an entry with no userId; (name, userId, userLevel) builds
 * one with no filterId.
 */
package com.lk.produce.function.arrangement.entity;

import java.io.Serializable;

public class UserDtoDTo implements Serializable {

    public int deptId;
    public int status;
    public int userLevel;

    public boolean isSelect = false;

    public String name;
    public Integer filterId;
    public Integer userId;

    public UserDtoDTo(String name, Integer filterId) {
        this.name = name;
        this.filterId = filterId;
    }

    public UserDtoDTo() {
    }

    public UserDtoDTo(String name, Integer userId, int userLevel) {
        this.name = name;
        this.userId = userId;
        this.userLevel = userLevel;
    }
}
