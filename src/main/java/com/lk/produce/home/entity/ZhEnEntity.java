/*
 * Response-shaped holder: an int code, an untyped msg and a DataDTO that carries an int zhEn and a
 * list of SysDicListDTO records. Every level keeps its fields private behind plain getter and
 * setter pairs that store and return values unchanged, with no validation or defaults beyond
 * Java's own.
 */
package com.lk.produce.home.entity;

import java.util.List;

public class ZhEnEntity {

    /**
     * Starts at 0 until setCode runs; nothing here checks its value.
     */
    private int code;
    /**
     * Null until setData runs, so callers of getData must handle null before reading sysDicList or
     * zhEn.
     */
    private DataDTO data;
    /**
     * Declared as Object, so getMsg may return any type; callers must check it before casting.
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

    public static class DataDTO {

        /**
         * Null until set; getSysDicList returns the same list reference, so changes made through
         * it show here.
         */
        private List<SysDicListDTO> sysDicList;
        /**
         * An int, so it reads 0 when never set.
         */
        private int zhEn;

        public List<SysDicListDTO> getSysDicList() {
            return sysDicList;
        }

        public int getZhEn() {
            return zhEn;
        }

        public void setSysDicList(List<SysDicListDTO> sysDicList) {
            this.sysDicList = sysDicList;
        }

        public void setZhEn(int zhEn) {
            this.zhEn = zhEn;
        }

        /**
         * One record of sysDicList: string code, name and remark, int id and parentId, and creator
         * and modifier strings with their time strings, all kept exactly as given.
         */
        public static class SysDicListDTO {

            private String code;
            private String createTm;
            private String creator;
            private int id;
            private String modifier;
            private String modifyTm;
            private String name;
            private int parentId;
            private String remark;

            public String getCode() {
                return code;
            }

            public String getCreateTm() {
                return createTm;
            }

            public String getCreator() {
                return creator;
            }

            public int getId() {
                return id;
            }

            public String getModifier() {
                return modifier;
            }

            public String getModifyTm() {
                return modifyTm;
            }

            public String getName() {
                return name;
            }

            public int getParentId() {
                return parentId;
            }

            public String getRemark() {
                return remark;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public void setCreateTm(String createTm) {
                this.createTm = createTm;
            }

            public void setCreator(String creator) {
                this.creator = creator;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setModifier(String modifier) {
                this.modifier = modifier;
            }

            public void setModifyTm(String modifyTm) {
                this.modifyTm = modifyTm;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setParentId(int parentId) {
                this.parentId = parentId;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }
        }
    }
}
