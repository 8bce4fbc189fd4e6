/*
 * A second-level goal entry with a name, parent id and sort order, whose constructor sets the item
 * type.
 */
package com.lk.produce.function.worknew.entity;

public class GoatListDTO extends BaseEntity {

    //目标名称
    public String objName;

    //父级id
    public Integer okrFirstId;
    //排序
    public Integer sort;


    public GoatListDTO(int itemType) {
        super(itemType);
    }
}
