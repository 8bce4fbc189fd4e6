/*
 * Carries a file name, an Integer id and a list of label strings. The list is kept by reference,
 * so later edits to the caller's list show through getLabel.
 */
package com.lk.produce.function.datasearch.entity;

import java.util.List;

public class ComplieCommitParams {
    private String fileName;
    /**
     * Public field with no getter or setter, read and written directly; the three-argument
     * constructor never sets it, so it stays null there.
     */
    public String fileExplain;
    private Integer id;

    private List<String> label;
    public ComplieCommitParams() {
    }

    public String getFileName() {
        return fileName;
    }

    public Integer getId() {
        return id;
    }

    public List<String> getLabel() {
        return label;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLabel(List<String> label) {
        this.label = label;
    }

    public ComplieCommitParams(String fileName, Integer id, List<String> label) {
        this.fileName = fileName;
        this.id = id;
        this.label = label;
    }
}
