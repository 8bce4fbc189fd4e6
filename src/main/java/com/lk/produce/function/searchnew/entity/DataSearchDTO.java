/*
 * Holds a data search result: a total for each of two file types, an overall total, and a page of
 * ListItem records. Each ListItem carries its grades, labels, files and parameter names in two
 * languages.
 */
package com.lk.produce.function.searchnew.entity;

import com.lk.produce.bean.CommonPagination;

import java.io.Serializable;
import java.util.List;

public class DataSearchDTO {

    public Integer fileType1Total;
    public Integer fileType2Total;
    public Integer total;
    public CommonPagination<ListItem> pageInfo;

    public static class ListItem implements Serializable{

        public Integer companyId;
        /**
         * Typed as Object, so a caller must check the runtime type before using it.
         */
        public Object ebkFile;
        public String createTm;
        public String creator;
        public String creatorEmail;
        public String modifier;
        public String modifyTm;
        public Integer id;
        public String nameEn;
        public String nameZh;
        public Integer userId;
        public List<CategoryDTO> grades;
        public List<LabelDTO> labels;
        public List<FilesDTO> files;
        public List<ParamZhEnsDTO> paramZhEns;

        public String companyName;

        public Integer status;

        public static class ParamZhEnsDTO implements Serializable {
            public String nameEn;
            public String nameZh;
        }

        /**
         * Starts false on every new ListItem unless it is set afterwards.
         */
        public boolean isCache = false;

    }
}
