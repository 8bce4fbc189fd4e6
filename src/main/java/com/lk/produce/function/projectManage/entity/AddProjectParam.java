/*
 * Request body for creating a project. The single constructor fills all four fields; note that it
 * takes name before desc, the reverse of their declaration order.
 */
package com.lk.produce.function.projectManage.entity;

import java.util.List;

//新建项目
public class AddProjectParam {
    public String desc;
    public String name;
    public String projectCode;
    public List<Integer> projectUserIds;

    public AddProjectParam(String name, String desc, String projectCode, List<Integer> projectUserIds) {
        super();
        this.desc = desc;
        this.name = name;
        this.projectCode = projectCode;
        this.projectUserIds = projectUserIds;
    }


}
