/*
 * Department record with its names, parent and company ids, type, order, delete flag and audit
 * fields. The department's users come both as a users string and as a userDto list of UserDtoDTo
 * entries.
 */
package com.lk.produce.function.arrangement.entity;

import java.io.Serializable;
import java.util.List;

public class SwitchUserItem implements Serializable {

    public int deptId;
    public String name;
    public String nameEn;
    public int parentId;
    public String remark;
    public int companyId; // 非公司为0
    public int type;
    public String users;
    public int orderNum;
    public String creator;
    public String createTm;
    public String delFlag;
    public String modifier;
    public String modifyTm;
    public int lookEachOther;
    public String code;

    public List<UserDtoDTo> userDto;

}
