/*
 * Wraps a single record in a result made of an int code, a msg of any type and one DataDTO. The
 * record mixes String, int and Object fields and only stores and returns them. Its fields share
 * their names with the public fields of GoByPageEntity, but here they are private behind accessors
 * and several differ in type, such as ocrContent being Object here and String there.
 */
package com.lk.produce.function.go.entity;

public class FactoryDetailEntity {

    /**
     * Reads 0 when never set, the same as an explicit 0.
     */
    private int code;
    /**
     * One record, not a list; null until setData runs, so check it before reading any record
     * field.
     */
    private DataDTO data;
    /**
     * Any value, including null, is kept as given; its runtime type must be checked before use.
     */
    private Object msg;

    public int getCode() {
        return code;
    }

    public DataDTO getData() {
        return data;
    }

    public Object getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    /**
     * Static nested class, built without an outer instance; every method in it only reads or
     * writes one field.
     */
    public static class DataDTO {

        /**
         * Typed Object, like assemblyStartTm, depatureTm, firstOcrTime, ocrTime, ocrTmScanner and
         * takeMachineImageTm, so their getters return Object and a caller must cast or convert
         * before treating a value as text or a time.
         */
        private Object assemblyEndTm;
        private Object assemblyStartTm;
        /**
         * createTm, modifyTm, modifyTmJob and the two testMachine times are String instead,
         * returned as stored with no parsing.
         */
        private String createTm;
        private String creator;
        private Object depatureTm;
        private String district;
        /**
         * erpContext, other and overOcrStatus are also Object, so any value set is returned
         * without conversion.
         */
        private Object erpContext;
        /**
         * An int, so it reads 0 when unset and cannot hold text; GoByPageEntity also keeps it as
         * int.
         */
        private int factoryName;
        private Object firstOcrTime;
        private int id;
        /**
         * imagePath and machineImagePath are two separate strings; setting one leaves the other
         * unchanged.
         */
        private String imagePath;
        private String lwCoding;
        private String machineImagePath;
        private String machineType;
        private String modifier;
        private String modifyJob;
        private String modifyTm;
        private String modifyTmJob;
        /**
         * Object here while GoByPageEntity keeps ocrContent as String, so copying between the two
         * needs a cast or conversion.
         */
        private Object ocrContent;
        private Object ocrTime;
        /**
         * Plain int, 0 by default; only setOcrTimes changes it, nothing here counts up.
         */
        private int ocrTimes;
        private Object ocrTmScanner;
        /**
         * Stored as given text; no format check.
         */
        private String orderNo;
        private Object other;
        private Object overOcrStatus;
        private String remark;
        /**
         * int with no range check; any integer passed to setStatus is kept.
         */
        private int status;
        private Object takeMachineImageTm;
        private String testMachineEndTm;
        private String testMachineStartTm;

        public Object getAssemblyEndTm() {
            return assemblyEndTm;
        }

        public Object getAssemblyStartTm() {
            return assemblyStartTm;
        }

        public String getCreateTm() {
            return createTm;
        }

        public String getCreator() {
            return creator;
        }

        public Object getDepatureTm() {
            return depatureTm;
        }

        public String getDistrict() {
            return district;
        }

        public Object getErpContext() {
            return erpContext;
        }

        public int getFactoryName() {
            return factoryName;
        }

        public Object getFirstOcrTime() {
            return firstOcrTime;
        }

        public int getId() {
            return id;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getLwCoding() {
            return lwCoding;
        }

        public String getMachineImagePath() {
            return machineImagePath;
        }

        public String getMachineType() {
            return machineType;
        }

        public String getModifier() {
            return modifier;
        }

        public String getModifyJob() {
            return modifyJob;
        }

        public String getModifyTm() {
            return modifyTm;
        }

        public String getModifyTmJob() {
            return modifyTmJob;
        }

        public Object getOcrContent() {
            return ocrContent;
        }

        public Object getOcrTime() {
            return ocrTime;
        }

        public int getOcrTimes() {
            return ocrTimes;
        }

        public Object getOcrTmScanner() {
            return ocrTmScanner;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public Object getOther() {
            return other;
        }

        public Object getOverOcrStatus() {
            return overOcrStatus;
        }

        public String getRemark() {
            return remark;
        }

        public int getStatus() {
            return status;
        }

        public Object getTakeMachineImageTm() {
            return takeMachineImageTm;
        }

        public String getTestMachineEndTm() {
            return testMachineEndTm;
        }

        public String getTestMachineStartTm() {
            return testMachineStartTm;
        }

        public void setAssemblyEndTm(Object assemblyEndTm) {
            this.assemblyEndTm = assemblyEndTm;
        }

        public void setAssemblyStartTm(Object assemblyStartTm) {
            this.assemblyStartTm = assemblyStartTm;
        }

        public void setCreateTm(String createTm) {
            this.createTm = createTm;
        }

        public void setCreator(String creator) {
            this.creator = creator;
        }

        public void setDepatureTm(Object depatureTm) {
            this.depatureTm = depatureTm;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public void setErpContext(Object erpContext) {
            this.erpContext = erpContext;
        }

        /**
         * Takes an int, matching the field; a String value cannot be passed here.
         */
        public void setFactoryName(int factoryName) {
            this.factoryName = factoryName;
        }

        public void setFirstOcrTime(Object firstOcrTime) {
            this.firstOcrTime = firstOcrTime;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setLwCoding(String lwCoding) {
            this.lwCoding = lwCoding;
        }

        public void setMachineImagePath(String machineImagePath) {
            this.machineImagePath = machineImagePath;
        }

        public void setMachineType(String machineType) {
            this.machineType = machineType;
        }

        public void setModifier(String modifier) {
            this.modifier = modifier;
        }

        public void setModifyJob(String modifyJob) {
            this.modifyJob = modifyJob;
        }

        public void setModifyTm(String modifyTm) {
            this.modifyTm = modifyTm;
        }

        public void setModifyTmJob(String modifyTmJob) {
            this.modifyTmJob = modifyTmJob;
        }

        /**
         * Accepts any object, so a caller may store a String, a number or null and must handle
         * each on read.
         */
        public void setOcrContent(Object ocrContent) {
            this.ocrContent = ocrContent;
        }

        public void setOcrTime(Object ocrTime) {
            this.ocrTime = ocrTime;
        }

        /**
         * No lower bound; a negative value is stored as given.
         */
        public void setOcrTimes(int ocrTimes) {
            this.ocrTimes = ocrTimes;
        }

        public void setOcrTmScanner(Object ocrTmScanner) {
            this.ocrTmScanner = ocrTmScanner;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public void setOther(Object other) {
            this.other = other;
        }

        public void setOverOcrStatus(Object overOcrStatus) {
            this.overOcrStatus = overOcrStatus;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTakeMachineImageTm(Object takeMachineImageTm) {
            this.takeMachineImageTm = takeMachineImageTm;
        }

        public void setTestMachineEndTm(String testMachineEndTm) {
            this.testMachineEndTm = testMachineEndTm;
        }

        public void setTestMachineStartTm(String testMachineStartTm) {
            this.testMachineStartTm = testMachineStartTm;
        }
    }
}
