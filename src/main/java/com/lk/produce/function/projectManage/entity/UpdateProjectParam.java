/*
 * Holds a project update: an id and status plus, when the four-argument constructor is used, a new
 * description and name.
 */
package com.lk.produce.function.projectManage.entity;

public class UpdateProjectParam {
    public String description;
    public Integer id;
    public String name;
    public Integer status;

    public UpdateProjectParam(String description, Integer id, String name, Integer status) {
        this.description = description;
        this.id = id;
        this.name = name;
        this.status = status;
    }

    /**
     * Status-only form, where description and name stay null.
     */
    public UpdateProjectParam(Integer id, Integer status) {
        this.id = id;
        this.status = status;
    }
}
