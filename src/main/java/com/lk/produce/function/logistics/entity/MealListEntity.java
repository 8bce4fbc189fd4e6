/*
 * Meals grouped under one mealDate, each with its apply and cancel ids and statuses. isLocalSelect
 * starts false, unlike localIsSelect in EatEntity.
 */
package com.lk.produce.function.logistics.entity;

import java.util.List;

public class MealListEntity {
    public String mealDate;

    public List<MealDtosDTO> mealDtos;

    public static class MealDtosDTO {
        public Integer applyId;

        public Integer applyStatus;

        public Integer cancelId;

        public Integer cancelStatus;

        public Integer id;

        public String mealDate;

        public Integer mealType;

        public boolean isLocalSelect;
    }
}
