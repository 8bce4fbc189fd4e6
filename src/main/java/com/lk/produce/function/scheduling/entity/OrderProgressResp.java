/*
 * One process entry. status is a primitive int that defaults to 0, while the other numbers are
 * nullable Integer.
 */
package com.lk.produce.function.scheduling.entity;

public class OrderProgressResp {

    public Integer id;
    public String name;
    public String processName;
    public Integer processType;
    public String processContent;
    public String coding;
    public String code;
    public Integer sort;
    public String creator;
    public String createTm;
    public String modfier;
    public String modifyTm;
    public String processCode;

    public int status;
}
