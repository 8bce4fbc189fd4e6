/*
 * Three values for one scan request: a scanned code, a file code and an int upload value, all set
 * by the constructor.
 */
package com.lk.produce.function.projectManage.entity;

public class ScanParam {
    public String code;
    public String fileCode;
    public int upload;

    public ScanParam(String code, String fileCode, int upload) {
        super();
        this.code = code;
        this.fileCode = fileCode;
        this.upload = upload;
    }


}
