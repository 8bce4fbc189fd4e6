/*
 * Describes one row of a paged listing as public fields read and written directly, with no
 * accessors. localOpenType is the only field given an explicit starting value; the rest start as
 * null or 0.
 */
package com.lk.produce.function.go.entity;

public class GoByPageEntity {

    public String assemblyEndTm;
    public String assemblyStartTm;
    public String createTm;
    public String creator;
    public String depatureTm;
    public String district;
    public Object erpContext;
    public int factoryName;
    public String firstOcrTime;
    public int id;
    public String imagePath;
    public String lwCoding;
    public String machineImagePath;
    public String machineType;
    public String modifier;
    public String modifyJob;
    public String modifyTm;
    public String modifyTmJob;
    /**
     * Unlike FactoryDetailEntity, the OCR and time fields here are String, and int fields read 0
     * when unset.
     */
    public String ocrContent;
    public String ocrTime;
    public int ocrTimes;
    public String ocrTmScanner;
    public String orderNo;
    public Object other;
    public Object overOcrStatus;
    public String remark;
    public int status;
    public String takeMachineImageTm;
    public String testMachineEndTm;
    public String testMachineStartTm;
    public int localOpenType = 0;//0:关闭  1:打开

}
