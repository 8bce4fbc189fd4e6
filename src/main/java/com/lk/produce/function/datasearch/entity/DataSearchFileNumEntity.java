/*
 * Models a response envelope of an int code, a data payload and a message; the payload holds two
 * totals and a list of file entries. All three nesting levels keep private fields behind plain
 * getters and setters with no checks or derived values. Unlike DataSearchEntity, none of these
 * classes is Serializable, and the entries have no cache flag, local URL or label lists.
 * DataSearchNumEntity declares the same three levels with the same members.
 */
package com.lk.produce.function.datasearch.entity;

import java.util.List;

public class DataSearchFileNumEntity {
    /**
     * Primitive int, so a response without it reads as 0, the same as an explicit 0.
     */
    private int code;
    /**
     * Null until setData is called; check it before calling getList or the totals.
     */
    private DataDTO data;
    /**
     * Typed Object, so any value is held as is and must be checked before a cast.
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
     * Static nested, so it can be built without an enclosing DataSearchFileNumEntity.
     */
    public static class DataDTO {
        /**
         * Both counts are stored values, not computed from the list size, so they can differ from
         * it.
         */
        private int total2;
        private int total;
        /**
         * Null until setList; the list is stored by reference, not copied.
         */
        private List<ListDTO> list;

        public List<ListDTO> getList() {
            return list;
        }

        public int getTotal() {
            return total;
        }

        public int getTotal2() {
            return total2;
        }

        public void setList(List<ListDTO> list) {
            this.list = list;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setTotal2(int total2) {
            this.total2 = total2;
        }

        /**
         * One file entry; code outside refers to it as DataSearchFileNumEntity.DataDTO.ListDTO.
         */
        public static class ListDTO {
            /**
             * creator and orderNum are typed Object and need a type check before use.
             */
            private Object creator;
            /**
             * A primitive int here, where DataSearchEntity.ListDTO uses Integer, so a missing id
             * reads as 0 rather than null.
             */
            private int fileId;
            private String fileLabel;
            /**
             * fileType, fileGrade, fileState and orderType are ints whose setters accept any
             * value.
             */
            private int fileType;
            private int fileGrade;
            private String fileUrl;
            private String fileExplain;
            private String fileName;
            private String orderFileName;
            private int fileState;
            private int orderType;
            private String fileUpdateTime;
            private String fileTime;
            private String modifier;
            private Object orderNum;
            /**
             * Reads 0.0 when never set.
             */
            private double score;
            private int companyId;

            public int getCompanyId() {
                return companyId;
            }

            public Object getCreator() {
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

            public String getFileName() {
                return fileName;
            }

            public int getFileState() {
                return fileState;
            }

            public String getFileTime() {
                return fileTime;
            }

            public int getFileType() {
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

            public String getOrderFileName() {
                return orderFileName;
            }

            public Object getOrderNum() {
                return orderNum;
            }

            public int getOrderType() {
                return orderType;
            }

            public double getScore() {
                return score;
            }

            public void setCompanyId(int companyId) {
                this.companyId = companyId;
            }

            public void setCreator(Object creator) {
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

            public void setFileType(int fileType) {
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

            public void setOrderFileName(String orderFileName) {
                this.orderFileName = orderFileName;
            }

            public void setOrderNum(Object orderNum) {
                this.orderNum = orderNum;
            }

            public void setOrderType(int orderType) {
                this.orderType = orderType;
            }

            public void setScore(double score) {
                this.score = score;
            }
        }
    }
}
