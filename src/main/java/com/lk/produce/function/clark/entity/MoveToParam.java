/*
 * Parameters for moving a target ahead: sender, recipient, and a prompt code that chooses which
 * script set starts at once.
 */
package com.lk.produce.function.clark.entity;

/**
 * 排到前面Param
 */
public class MoveToParam {
    public String sender;
    public String recipient;
    public int prompt;   //  1-立即开始本脚本集   2-立即开始父脚本集   3-立即开始子脚本集    4-立即开始关联脚本集


    public MoveToParam(String sender, String recipient, int prompt) {
        this.sender = sender;
        this.recipient = recipient;
        this.prompt = prompt;
    }
}
