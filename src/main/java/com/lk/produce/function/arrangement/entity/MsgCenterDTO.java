/*
 * Record extending BaseEntity with type and status codes, message text, a comment, a portrait URL
 * and several ids; relatedId is an Object, so its runtime type depends on how it is deserialized.
 */
package com.lk.produce.function.arrangement.entity;

import com.lk.produce.function.worknew.entity.BaseEntity;

public class MsgCenterDTO extends BaseEntity {
    public Integer type;

    public Object relatedId;

    public Integer status;
    public Integer detailId;

    public String msg;

    public Integer dataId;

    public String comment;

    public Integer msgStatus;

    public String portraitUrl;
    public Integer createUserId;

    public Integer userId;

}
