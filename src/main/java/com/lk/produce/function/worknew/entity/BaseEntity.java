/*
 * Provides shared id and audit fields for the worknew entities and reports an item type through
 * ItemTyped; subclasses set that type through the int constructor.
 */
package com.lk.produce.function.worknew.entity;

import app.item.ItemTyped;

import java.io.Serializable;

public class BaseEntity implements ItemTyped,Serializable {

    public Integer id;
    //创建时间
    public String createTm;
    //创建人
    public String creator;

    public BaseEntity(int itemType) {
        this.itemType = itemType;
    }
    //修改人
    public String modifier;
    //修改时间
    public String modifyTm;


    public BaseEntity() {

    }

    /**
     * Stays 0 when the no-argument constructor is used.
     */
    public int itemType;

    @Override
    public int getItemType() {
        return itemType;
    }
}
