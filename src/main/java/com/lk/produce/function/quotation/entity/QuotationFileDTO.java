/*
 * File entry for a machine and tonnage, with name, URL, type and grade. The fields typed Object
 * have no fixed type, so readers must check or cast them.
 */
package com.lk.produce.function.quotation.entity;

public class QuotationFileDTO {

    public String fileName;
    public String machineName;
    public Integer tonnage;
    public Integer fileType;
    public String fileUrl;
    public Object fileLabel;
    public Object companyId;
    public Object fileId;
    public Object fileTime;
    public Object modifier;
    public Object fileState;
    public Object creator;
    public Object fileUpdateTime;
    public Integer fileGrade;

    public String componentName;
    public String componentNameEn;
    public Object componentNameOneLevel;
    public Object downLoad;
    public String fileGradeName;
    public Object fileGradeStr;
}
