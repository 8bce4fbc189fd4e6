/*
 * Links a user id and an integer type to one table title string.
 */
package com.lk.produce.function.contract.entity;

import com.lk.produce.function.worknew.entity.BaseEntity;

public class UserTableTitleDTO extends BaseEntity {
    public Integer userId;
    public Integer type;
    public String tableTitle;
}
