/*
 * Request body for a hotel stay application, with check-in and check-out times, applicant details
 * and statuses. The sex field is a primitive int, so it is 0 when never assigned.
 */
package com.lk.produce.function.logistics.entity;

public class HotelApplyParam {

    public String checkInTm;

    public String checkOutTm;

    public String creator;

    public String filePath;

    public String companyName;

    public Integer checkOutType;

    public String remark;

    public Integer status;

    public String createTm;

    public Integer checkOutStatus;

    public Integer userId;

    public String userTel;

    public Integer type;

    public int sex;

    public String departMent;

    public String position;

    public Integer id;

}
