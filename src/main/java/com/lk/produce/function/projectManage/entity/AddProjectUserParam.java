/*
 * Holds a project code, a list of user ids and an int status for one request.
 */
package com.lk.produce.function.projectManage.entity;

import java.util.List;

public class AddProjectUserParam {
    public int status;
    public List<Integer> userIds;
    public String projectCode;
}
