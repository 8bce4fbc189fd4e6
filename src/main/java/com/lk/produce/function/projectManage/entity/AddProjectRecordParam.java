/*
 * Groups the data for adding a project record. The file code and the project user id are both kept
 * as strings. The one constructor sets all five fields, taking name before description.
 */
package com.lk.produce.function.projectManage.entity;

public class AddProjectRecordParam {
    public String description;  //记录描述
    public String name;
    public String projectCode;
    public String fileCode;
    public String projectUserId;


    public AddProjectRecordParam(String name, String description, String projectCode, String fileCode,String projectUserId) {
        super();
        this.description = description;
        this.name = name;
        this.projectCode = projectCode;
        this.fileCode = fileCode;
        this.projectUserId = projectUserId;
    }

}
