/*
 * Plain holder for one info record, with an int id and String fields for codes, quantities and
 * dates. Names mix camelCase and underscores, such as completion_status and craft_Done_date, and
 * any name-based mapping matches them exactly as written.
 */
package com.lk.produce.function.scheduling.entity;

public class MetalInfoResp {

    public int id;
    public String typeCode;
    public String className;
    public String extendName;
    public String orderCode;
    public String numberCode;
    public String completion_status;
    public String completion_date;
    public String blueprintQty;
    public String machiningQty;
    public String accessoriesCompletionDate;
    public String assemblyNumber;
    public String assemblingCompletionDate;
    public String craft_Done_date;
    public String inceptDate;
    public String metalCompletionDate;
    public String downDate;
    public String frameCompletionDate;
    public String bespeakQty;
}
