/*
 * Link between objId and relObjId for another user, named by relUserId and relUsername, with the
 * itemId beneath it and audit fields; WorkGoatResp holds a list of these as objObjs.
 */
package com.lk.produce.function.arrangement.entity;

import java.io.Serializable;

/**
 * 关联他人事项model
 */
public class RelateOtherUserGoatItem implements Serializable {

    public int id;
    public int objId;
    public int relObjId;
    public int itemId; // 底下的事项Id
    public String relUsername; // 关联用户的姓名
    public int relUserId; // 关联数据的人Id
    public String createTm;
    public String creator;
    public Object modifyTm;
    public String modifier;
    public int userId; // 创建人

}
