/*
 * Common base for the order filter DTOs: it adds id, sort order and creator or modifier audit
 * fields to CommonFilter, and each subclass adds its own fields and display text.
 */
package com.lk.produce.function.bean.orders;

import com.lk.produce.bean.CommonFilter;

public class OrderFilterBase extends CommonFilter {
    public Integer id;
    public Integer createdByUserId;
    public Integer lastEditedUserId;
    public Integer orderSort;
    public String createTm;
    public String modifyTm;
    public String creator;
    public String modifier;
    public String createdAt;
    public String updatedAt;
}
