/*
 * Groups SwitchUserDTO users under one department name.
 */
package com.lk.produce.function.arrangement.entity;

import java.util.List;

public class RelateUserItem {
    public String department;
    public List<SwitchUserDTO> userList;
}
