/*
 * A key result entry with a parent id and sort order, built only through the int constructor that
 * sets the item type.
 */
package com.lk.produce.function.worknew.entity;

public class OKRResultListDTO extends BaseEntity {

    //父级id
    public Integer okrFirstId;
    //关键结果
    public String keyResult;
    //排序
    public Integer sort;

    public OKRResultListDTO(int itemType) {
        super(itemType);
    }
}
