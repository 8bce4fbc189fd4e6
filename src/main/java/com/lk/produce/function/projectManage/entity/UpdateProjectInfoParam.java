package com.lk.produce.function.projectManage.entity;

/**
 * Request body of project/updateProjectDetail: a record's id with its new name and description.
 */
public class UpdateProjectInfoParam {
    public Integer id;
    public String name;
    public String description;

    public UpdateProjectInfoParam(Integer id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }
}
