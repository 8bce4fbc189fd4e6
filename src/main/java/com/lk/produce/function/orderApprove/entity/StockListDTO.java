/*
 * Stock row extending CommonFilter2 with model, market, status, date and production fields. Most
 * status and numeric fields are Object with no fixed shape, while dates stay Strings, so callers
 * must check types before casting or comparing.
 */
package com.lk.produce.function.orderApprove.entity;

import com.lk.produce.bean.CommonFilter2;

public class StockListDTO extends CommonFilter2 {

    public Object salesPersonCode;
    public String model;
    public String marketCircs;
    public Integer marketType;
    /**
     * status and prodApproveStatus are Object, unlike the Integer status fields of the other DTOs.
     */
    public Object status;
    public Object prodApproveStatus;
    public Object prodApproveEndDate;
    public Object assemblyNum;
    public String coding;
    public String assembly;
    public Object remarks;
    public String requestDate;
    public String dodate;
    public Object subscribeDate;
    public String outDate;
    public String planDate;
    public String achieveDate;
    public Object countryId;
    public Object countryName;
    public Object tonnage;
    public Object series;
    public Object typeTonnage;
    public Object crimson;
    public Object red;
    public Object green;
    public Object finish;
    public Object machine;
    public Object machineNum;
    public Object rankApprove;
    public Object outState;
    public String creator;
    public String createTm;
    public String modifier;
    public String modifyTm;
    public Object overseasPosition;
    public String produceState;
}
