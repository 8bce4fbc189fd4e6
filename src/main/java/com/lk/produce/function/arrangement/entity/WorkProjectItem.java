/*
 * Project entry with name, owner, status and order, an objId link, an isExpanded flag and the
 * WorkGoatItem goals under it.
 */
package com.lk.produce.function.arrangement.entity;

import java.io.Serializable;
import java.util.List;

public class WorkProjectItem implements Serializable {

    public Integer id;
    public String itemName;
    public Integer objId; // 绑单的Id
    public Object modifyTm;
    public Integer userId;
    public int status;

    public int orderNum;
    public String creator;
    public Object modifier;
    public String createTm;


    public boolean isExpanded;// 是否展开

    public List<WorkGoatItem> goats;

}
