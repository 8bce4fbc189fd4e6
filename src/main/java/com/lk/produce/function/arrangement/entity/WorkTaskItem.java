/*
 * Serializable task row that also serves as a typed list item: getItemType returns itemType, which
 * is the EditConsts normal type unless the int constructor sets another.
 */
package com.lk.produce.function.arrangement.entity;

import app.item.ItemTyped;

import java.io.Serializable;

public class WorkTaskItem implements Serializable, ItemTyped {
    /**
     * Defaults to the normal type, so rows built with the no-arg constructor (or by a
     * deserializer) count as normal items.
     */
    public int itemType = EditConsts.INSTANCE.NORMAL_TYPE;  //item类型
    public Integer id;
    public Integer objId;
    public Integer deptId;
    public String taskKey;
    public String taskDesc;
    public Float doDays;
    public Object startTm;
    public Object endTm;
    public String doneTm;
    public int status;
    public String creator;
    public String modifier;
    public String createTm;
    public String modifyTm;

    public WorkTaskItem() {
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Use this to mark a row as a non-normal item type, such as a header or footer entry in a
     * list.
     */
    public WorkTaskItem(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Only taskDesc and doDays appear in the text; ids, times and status are left out.
     */
    @Override
    public String toString() {
        return "WorkTaskItem{" +
                ", taskDesc='" + taskDesc + '\'' +
                ", doDays=" + doDays +
                '}';
    }
}
