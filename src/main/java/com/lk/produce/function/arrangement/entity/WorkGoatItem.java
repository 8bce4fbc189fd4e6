/*
 * Goal item with ids, key, description, status, order and audit fields, plus isExpanded and
 * isSelected list state that GoatParamItem's copy constructor does not carry over.
 */
package com.lk.produce.function.arrangement.entity;

import java.io.Serializable;

public class WorkGoatItem implements Serializable {

    public Long orderNum;
    public Integer id;
    public Integer deptId;
    public Integer userId;
    public String username;
    public String objKey;
    public String objDesc;
    public String creator;
    public String modifier;
    public String createTm;
    public String modifyTm;

    public int status;

    public boolean isExpanded;// 是否展开
    public boolean isSelected;// 是否选中

}
