/*
 * A conclusion entry with a parent id and sort order whose int fields default to 0; the
 * constructor sets the item type.
 */
package com.lk.produce.function.worknew.entity;

public class OKRConclusionListDTO extends BaseEntity {

    //结论
    public String conclusion;
    //父级id
    public int firstObjId;
    //排序
    public int sort;

    public OKRConclusionListDTO(int itemType) {
        super(itemType);
    }
}
