/*
 * Response for the meal-record list: a paged list of EatInfoDTO rows, each tied to its user and
 * apply record, plus four Integer diner counts that are null until filled.
 */
package com.lk.produce.function.logistics.entity;

import com.lk.produce.bean.CommonPagination;
import com.lk.produce.bean.UserInfoDTO;

import java.util.List;

public class EatInfoEntity {

    public static class EatInfoDTO {
        public String creator;

        public String modifier;

        public String modifyTm;

        public Integer id;

        public String createTm;

        public String mealDate;

        public Integer applyId;

        public Integer mealType;

        public Integer status;

        public UserInfoDTO user;

        public EatEntity.EatApplyRecord apply;

        /**
         * Reuses the per-date grouping type from EatEntity.
         */
        public List<EatEntity.LocalDayMealDTO> localDayMealList;
    }

    public CommonPagination<EatInfoDTO> list;

    public Integer actulStaffDiners;

    public Integer defaultStaffDiners;

    public Integer outSideDiners;

    public Integer staffCancelDiners;
}
