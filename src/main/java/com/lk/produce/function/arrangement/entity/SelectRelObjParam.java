package com.lk.produce.function.arrangement.entity;

import java.io.Serializable;

/**
 * Boxed ids let either field stay null rather than being sent as 0.
 */
public class SelectRelObjParam implements Serializable {

    public Integer relUserId; // 可以为 null,  显示当前用户的
    public Integer objId; // 项目id
    public String relUsername; // 关联用户姓名
}
