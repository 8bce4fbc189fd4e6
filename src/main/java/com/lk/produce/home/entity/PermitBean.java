/*
 * Serializable holder for a company's permit list, role list and department records, with each
 * department kept as a nested DepartMentDTO.
 */
package com.lk.produce.home.entity;

import java.io.Serializable;
import java.util.List;

public class PermitBean implements Serializable {

    public List<String> permitList;

    public Integer companyId;

    public String companyName;

    public String erpApproveAddUpdate;

    public List<String> roleDist;

    public List<DepartMentDTO> departMent;

    /**
     * Also Serializable, since the enclosing PermitBean holds a list of these; remark is an
     * untyped Object, and the int fields default to 0 when unset.
     */
    public static class DepartMentDTO implements Serializable {

        public int companyId;

        public String code;
        public String createTm;
        public String creator;
        public int delFlag;
        public int deptId;
        public int lookEachOther;
        public String modifier;
        public String modifyTm;
        public String name;
        public String nameEn;
        public int orderNum;
        public int parentId;
        public Object remark;
        public int type;
    }

}
