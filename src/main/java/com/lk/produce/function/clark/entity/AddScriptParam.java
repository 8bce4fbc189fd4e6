/*
 * Holds the sender, recipient and script set name, and optionally the script set data, as the
 * fields of a request that adds a script set.
 */
package com.lk.produce.function.clark.entity;

/**
 * 添加脚本集参数
 */
public class AddScriptParam {
    public String sender;
    public String recipient;
    public String script_set_name;
    public String script_set_data;

    /**
     * The argument order puts the data before the name, unlike the field order, so swapped
     * arguments at a call site still compile.
     */
    public AddScriptParam(String sender, String recipient, String script_set_data, String script_set_name) {
        this.sender = sender;
        this.recipient = recipient;
        this.script_set_data = script_set_data;
        this.script_set_name = script_set_name;
    }

    /**
     * Leaves script_set_data null.
     */
    public AddScriptParam(String sender, String recipient, String script_set_name) {
        this.sender = sender;
        this.recipient = recipient;
        this.script_set_name = script_set_name;
    }


}
