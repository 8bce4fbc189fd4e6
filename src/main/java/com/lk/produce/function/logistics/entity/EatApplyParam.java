/*
 * Request body for a meal application: applicant details, reasons, approval fields, meal count and
 * the chosen meals. The mealList reuses EatEntity.MealListDTO, so meal rows of the response type
 * can be placed in it directly.
 */
package com.lk.produce.function.logistics.entity;

import java.util.List;

public class EatApplyParam {

    public Integer approver;

    public String approveReason;

    public String approveTm;

    public String creator;

    public String modifier;

    public String modifyTm;

    public Integer mealNumber;

    public String applyReason;

    public String departMent;

    public String position;

    public String userTel;

    public String createTm;

    public String companyName;

    public Integer id;

    public Integer parentId;

    public Integer userId;

    public Integer sex;

    public Integer status;

    public Integer type;

    public List<EatEntity.MealListDTO> mealList;
}
