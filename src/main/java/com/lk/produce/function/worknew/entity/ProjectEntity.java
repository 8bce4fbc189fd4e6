/*
 * A project with its name, owner, sort value and first-level objectives, plus expanded and offline
 * flags that default to false.
 */
package com.lk.produce.function.worknew.entity;

import java.util.List;

public class ProjectEntity extends BaseEntity {

    public List<GoatBriefListDTO> objFirstList;
    public String projectName;
    public Integer userId;
    public Object sort;
    public boolean isExpanded;

    public boolean offline;

}
