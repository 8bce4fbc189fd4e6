/*
 * Response model for a user's meal application: the user, the current apply record, any cancel
 * records and an Integer remain count. Records hold MealListDTO rows, which can also be grouped
 * per date in LocalDayMealDTO. Both row types implement ItemTyped and return the itemType set by
 * their constructor, so both can sit in the same ItemTyped list.
 */
package com.lk.produce.function.logistics.entity;

import app.item.ItemTyped;

import com.google.gson.annotations.SerializedName;
import com.lk.produce.bean.UserInfoDTO;

import java.io.Serializable;
import java.util.List;

public class EatEntity implements Serializable {

    public UserInfoDTO user;

    public EatApplyRecord applyData;

    public List<EatApplyRecord> cancelApplyData;

    public Integer remain;

    /**
     * Used for both applyData and cancelApplyData; here approver is a String, unlike the Integer
     * in EatApplyParam.
     */
    public static class EatApplyRecord implements Serializable {
        public String approver;

        public String approveReason;

        public String approveTm;

        public String creator;

        public String modifier;

        public String modifyTm;

        public Integer mealNumber;

        public String applyReason;

        public String createTm;

        public Integer id;

        public Integer userId;

        public Integer status;

        public Integer type;

        public List<MealListDTO> mealList;

        public List<LocalDayMealDTO> localDayMealList;
    }

    public static class MealListDTO implements ItemTyped, Serializable {
        public Integer applyId;

        public Integer status;

        /**
         * Gson reads and writes this field under the JSON key "creator", not under the field name.
         */
        @SerializedName("creator")
        public String creatorr;

        public String modifier;

        public String modifyTm;

        public Integer id;

        public String createTm;

        public String mealDate;

        public Integer mealType;

        /**
         * Starts true; Gson builds this class through its no-arg constructor, so the value stays
         * true unless the JSON sets it.
         */
        public boolean localIsSelect = true;

        @Override
        public int getItemType() {
            return itemType;
        }

        public MealListDTO(int itemType) {
            this.itemType = itemType;
        }

        public MealListDTO() {
        }

        public int itemType;
    }

    // 按日期分组
    public static class LocalDayMealDTO implements ItemTyped, Serializable {
        public String mealDate;

        public List<MealListDTO> datas;

        @Override
        public int getItemType() {
            return itemType;
        }

        public LocalDayMealDTO(int itemType) {
            this.itemType = itemType;
        }

        public LocalDayMealDTO() {
        }

        public int itemType;
    }
}
