/*
 * Holds one page of search results: two totals, a list of file entries and a list of grade groups,
 * with a cache flag on the page and on each entry. All fields are public and used directly. The
 * outer class and ListDTO implement Serializable, while whether GradeGroupDTO can be serialized
 * depends on CommonFilter.
 */
package com.lk.produce.function.datasearch.entity;

import com.lk.produce.bean.CommonFilter;

import java.io.Serializable;
import java.util.List;

public class DataSearchEntity implements Serializable {
    public boolean isCache;
    public int total2;
    public int total;
    public List<ListDTO> list;
    public List<GradeGroupDTO> gradeGroup;

    public static class GradeGroupDTO extends CommonFilter {
        public String gradeName;
        public Integer gradeId;
        public Integer num;
    }

    public static class ListDTO implements Serializable {
        public Object creator;
        public Integer fileId;
        public String fileLabel;
        public int fileType;
        public int fileGrade;
        public String fileUrl;
        public String fileExplain;
        public String fileExplainExt;
        public String fileName;
        public String orderFileName;
        public int fileState;
        public int orderType;
        public String fileUpdateTime;
        public String fileTime;
        public String modifier;
        public String localUrl;
        public Object orderNum;
        /**
         * A primitive double, so an entry with no score reads as 0.0.
         */
        public double score;
        public boolean isLabelExpanded;
        public int companyId;
        public String fileGradeStr;
        /**
         * Two separate label lists per entry; both stay null until assigned.
         */
        public List<LabelDto> labelDtoExts;
        public List<LabelDto> labelDtos;
        /**
         * The explicit false equals the boolean default; this flag is separate from the outer
         * isCache field.
         */
        public boolean isCache = false;
    }
}
