/*
 * Holds a code string and a nullable Integer file id, filled either by the two-argument
 * constructor or by setters after the empty constructor; no value is checked.
 */
package com.lk.produce.function.datasearch.entity;

public class CaptureParams {
    private String code;
    private Integer fileId;

    public CaptureParams() {
    }

    public String getCode() {
        return code;
    }

    public Integer getFileId() {
        return fileId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFileId(Integer fileId) {
        this.fileId = fileId;
    }

    public CaptureParams(String code, Integer fileId) {
        this.code = code;
        this.fileId = fileId;
    }
}
