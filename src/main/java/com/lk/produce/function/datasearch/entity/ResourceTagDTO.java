/*
 * Describes one tag record by name, description, order value, role type and audit strings; its
 * Integer fields stay null when absent, and it is Serializable.
 */
package com.lk.produce.function.datasearch.entity;

import java.io.Serializable;

public class ResourceTagDTO implements Serializable {
    public Integer orderBy;
    public String modifyTm;
    public String name;
    public Integer id;
    public String modifier;
    public String createTm;
    public String creator;
    public String description;
    public Integer roleType;
}
