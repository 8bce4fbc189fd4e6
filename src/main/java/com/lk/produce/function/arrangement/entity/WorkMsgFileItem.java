/*
 * File attached to a message, with url, localUrl, source and type. getItemType returns
 * localItemType, so that field picks the item's list type. When built with no argument it defaults
 * to EditConsts.NORMAL_TYPE.
 */
package com.lk.produce.function.arrangement.entity;

import app.item.ItemTyped;

import java.io.Serializable;

public class WorkMsgFileItem implements Serializable, ItemTyped {
    public String id;
    public int source;
    public int type;
    /**
     * msgId is a long while id is a String.
     */
    public long msgId;
    public int localItemType; // item 类型
    public String url;
    public String localUrl;
    public String creator;
    public String modifier;
    public String createTm;
    public String modifyTm;

    public WorkMsgFileItem(int localItemType) {
        this.localItemType = localItemType;
    }

    public WorkMsgFileItem() {
        localItemType = EditConsts.NORMAL_TYPE;
    }

    @Override
    public int getItemType() {
        return localItemType;
    }
}
