/*
 * Collects the inputs of a search request: a list of grade strings, a file type, an index name, a
 * keyword, a page number and a page size. Each field is a reference type, so anything unset stays
 * null rather than 0; neither the constructors nor the setters check values.
 */
package com.lk.produce.function.datasearch.entity;

import java.util.List;

public class DataSearchFileNumParams {
    /**
     * Grades are held as strings, and the list is stored by reference.
     */
    private List<String> fileGrades;
    private Integer fileType;
    private String indexName;
    private String keyWord;
    /**
     * Nothing ties pageNum to pageSize or fixes whether pages count from 0 or 1.
     */
    private Integer pageNum;
    private Integer pageSize;

    public DataSearchFileNumParams() {
    }

    public List<String> getFileGrades() {
        return fileGrades;
    }

    public Integer getFileType() {
        return fileType;
    }

    public String getIndexName() {
        return indexName;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public Integer getPageNum() {
        return pageNum;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setFileGrades(List<String> fileGrades) {
        this.fileGrades = fileGrades;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Three Integer parameters sit in this list, so passing fileType, pageNum or pageSize in the
     * wrong slot still compiles.
     */
    public DataSearchFileNumParams(List<String> fileGrades, Integer fileType, String indexName, String keyWord, Integer pageNum, Integer pageSize) {
        this.fileGrades = fileGrades;
        this.fileType = fileType;
        this.indexName = indexName;
        this.keyWord = keyWord;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
