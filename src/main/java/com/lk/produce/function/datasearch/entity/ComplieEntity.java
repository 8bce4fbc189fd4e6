/*
 * Describes one file record: name, explanation, URL, creation and update times, type, company, id,
 * grade, state, creator and modifier. Each field has a plain getter and setter with no logic, so a
 * new instance has null strings and zero ints. It implements Serializable so whole instances can
 * be written to and read back from a stream.
 */
package com.lk.produce.function.datasearch.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape; adding,
 * removing or retyping a field changes it and breaks reading older serialized copies.
 */
public class ComplieEntity implements Serializable {
    private String fileName;
    /**
     * Public although setFileExplain and getFileExplain exist; since those hold no logic, direct
     * access gives the same result.
     */
    public String fileExplain;
    private String fileUrl;
    /**
     * Both times are plain strings with no parsing, so their format is whatever the setter was
     * given.
     */
    private String fileTime;
    private String fileUpdateTime;
    private String fileType;
    /**
     * These four are primitive ints, so an unset value reads as 0 and cannot be told apart from a
     * real 0.
     */
    private int companyId;
    private int fileId;
    private int fileGrade;
    private int fileState;
    private String modifier;
    public String fileLabel;
    private String creator;
    public String getFileName() {
        return fileName;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCreator() {
        return creator;
    }

    public String getFileExplain() {
        return fileExplain;
    }

    public int getFileGrade() {
        return fileGrade;
    }

    public int getFileId() {
        return fileId;
    }

    public String getFileLabel() {
        return fileLabel;
    }

    public int getFileState() {
        return fileState;
    }

    public String getFileTime() {
        return fileTime;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileUpdateTime() {
        return fileUpdateTime;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getModifier() {
        return modifier;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setFileExplain(String fileExplain) {
        this.fileExplain = fileExplain;
    }

    public void setFileGrade(int fileGrade) {
        this.fileGrade = fileGrade;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setFileLabel(String fileLabel) {
        this.fileLabel = fileLabel;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileState(int fileState) {
        this.fileState = fileState;
    }

    public void setFileTime(String fileTime) {
        this.fileTime = fileTime;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileUpdateTime(String fileUpdateTime) {
        this.fileUpdateTime = fileUpdateTime;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }
}
