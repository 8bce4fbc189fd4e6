/*
 * Request body for sending a message or a script set, with the sending and receiving platform
 * fields preset to "Android" and "Desktop". Each constructor fills a different subset: one copies
 * fields from a history entry plus an optional button list, one sends a plain string with a
 * message type, and one sends a named script set with its entries. Fields a constructor leaves
 * unset stay null or zero.
 */
package com.lk.produce.function.clark.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送脚本集
 */
public class SendScriptParam {

    public String sending_platform = "Android";
    public String receiving_platform = "Desktop";
    public String sender;
    public String recipient;
    public String script_set_name;
    public List<ClarkHistoryResp.ListDTO> script_set_data;
    public List<ClarkBtnItem> btn_data;//出现二次请求的按钮
    public int msg_type;
    public String str_data;
    public String script_name;
    public String script_class;
    public Integer id;
    /**
     * 要根据当前这个值来实现 - 马上处理还是暂时跳过
     */
    public Integer has_completed;

    /**
     * dto must be non-null, because its fields are read directly.
     */
    public SendScriptParam(String sender, String recipient, int msg_type, ClarkHistoryResp.ListDTO dto, List<ClarkBtnItem> list) {
        this.sender = sender;
        this.recipient = recipient;
        this.msg_type = msg_type;
        this.str_data = dto.str_data;
        this.script_name = dto.script_name;
        this.id = dto.id;
        this.script_class = dto.script_class;

        // The buttons are copied into a new ArrayList, so later changes to the caller's list do
        // not reach this request; a null list leaves btn_data null.
        if (null != list) {
            ArrayList<ClarkBtnItem> btnItems = new ArrayList<>();
            btnItems.addAll(list);
            this.btn_data = btnItems;
        }

        // The int from the entry is boxed, so this constructor always gives has_completed a value.
        has_completed = dto.has_completed;
    }

    public SendScriptParam(String sender, String recipient, int msg_type, String str_data) {
        this.sender = sender;
        this.recipient = recipient;
        this.msg_type = msg_type;
        this.str_data = str_data;
    }

    /**
     * Stores the caller's list itself rather than a copy.
     */
    public SendScriptParam(String sender, String recipient, String script_set_name, List<ClarkHistoryResp.ListDTO> script_set_data) {
        this.sender = sender;
        this.recipient = recipient;
        this.script_set_name = script_set_name;
        this.script_set_data = script_set_data;
    }
}
