/*
 * Describes a category node with names in two languages, a file count and ordering values, and
 * supplies name as its text for CommonFilter.
 */
package com.lk.produce.function.searchnew.entity;

import com.lk.produce.bean.CommonFilter;

import tree.DisplayName;
import tree.ParentId;
import tree.PageStateHelper;

public class CategoryDTO extends CommonFilter {

    public String createTm;
    public String creator;
    public String description;
    public String descriptionEn;
    public Integer fileNum;
    /**
     * id and parentId are primitive ints, so an absent value reads as 0 rather than null.
     */
    @PageStateHelper
    public int id;
    public String modifier;
    public String modifyTm;
    @DisplayName
    public String name;
    public String nameEn;
    public Integer orderBy;
    @ParentId
    public int parentId;
    public Integer roleType;
    public Integer type;

    @Override
    public String provideText() {
        return name;
    }
}
