/*
 * Machine type record with localized names, an item list and a sub-type record. Its ItemsListDTO
 * is also the type ApproveListParam stores in localItemListDTO.
 */
package com.lk.produce.function.orderApprove.entity;

import app.item.ItemTyped;

import com.lk.produce.bean.CommonFilter2;

import java.util.List;

public class MachineKeyWordDTO {

    public Integer id;
    public String code;
    public String name;
    public String nameZh;
    public String nameHk;
    /**
     * Many fields are typed Object, so the code gives them no fixed shape; check before casting.
     */
    public Object subTypeId;
    public Object active;
    public Object createdByUserId;
    public Object lastEditedUserId;
    public String createdAt;
    public String updatedAt;
    public List<ItemsListDTO> itemsList;
    public SubTypesDTO subTypes;

    /**
     * Extends CommonFilter2 and implements ItemTyped; getItemType returns the int itemType field,
     * which is 0 unless set, so unlike the Integer-backed getItemType methods in the other DTOs it
     * cannot throw on a missing value.
     */
    public static class ItemsListDTO extends CommonFilter2 implements ItemTyped {

        public String name;
        public String nameZh;
        public String nameHk;
        public Object active;
        public Object createdByUserId;
        public Object lastEditedUserId;
        public String createdAt;
        public String updatedAt;
        public Object isProduct;
        public Object itemTypeId;
        public Object seriesId;
        public Object tonnage;
        public String itemNo;
        public Object lwName;
        public Object unitId;
        public int itemType;

        @Override
        public int getItemType() {
            return itemType;
        }
    }

    public static class SubTypesDTO {

        public Object id;
        public Object machineTypeId;
        public String code;
        public String name;
        public Object active;
        public Object createdByUserId;
        public Object lastEditedUserId;
        public String createdAt;
        public String updatedAt;
        public String nameZh;
        public String nameHk;
    }
}
