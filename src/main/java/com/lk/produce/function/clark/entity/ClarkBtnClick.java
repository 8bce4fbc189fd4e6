/*
 * Pairs a clicked conversation entry with an optional list of button items and a type code, all
 * held in public fields that the constructors fill.
 */
package com.lk.produce.function.clark.entity;

import java.util.List;

public class ClarkBtnClick {
    /**
     * 表示点击的那个对话的数据
     */
    public ClarkHistoryResp.ListDTO listDTO;
    public List<ClarkBtnItem> btnItem;
    /**
     * 表示当前点击是 马上处理 还是 暂时跳过
     */
    public Integer msg_type;

    /**
     * The int type is boxed into the Integer msg_type field.
     */
    public ClarkBtnClick(ClarkHistoryResp.ListDTO listDTO, List<ClarkBtnItem> btnItem, int type) {
        this.listDTO = listDTO;
        this.btnItem = btnItem;
        this.msg_type = type;
    }

    /**
     * Leaves btnItem null, so readers must handle a missing button list.
     */
    public ClarkBtnClick(ClarkHistoryResp.ListDTO listDTO, int type) {
        this.listDTO = listDTO;
        this.msg_type = type;
    }
}
