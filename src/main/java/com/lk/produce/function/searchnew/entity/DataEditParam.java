/*
 * Gathers the fields used to edit a data record: company, files, grade and label ids, names in two
 * languages, and a status.
 */
package com.lk.produce.function.searchnew.entity;

import java.util.List;

public class DataEditParam {

    public Integer companyId;
    public List<FilesDTO> files;
    public List<Integer> gradeIds;
    public Integer id;
    public List<Integer> labelIds;
    public String nameEn;
    public String nameZh;
    public String companyName;

    public Integer status;
}
