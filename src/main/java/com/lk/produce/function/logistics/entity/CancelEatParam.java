/*
 * Request body with a reason, a target id, mealNumber and the meal entries it applies to.
 */
package com.lk.produce.function.logistics.entity;

import java.util.List;

public class CancelEatParam {

    public String applyReason;
    public Integer id;
    public Integer mealNumber;
    public List<MealListEntity.MealDtosDTO> mealList;
}
