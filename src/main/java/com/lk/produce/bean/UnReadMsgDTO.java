/*
 * Unread message count for one message type; both fields can be null.
 */
package com.lk.produce.bean;

public class UnReadMsgDTO {
    public Integer type;//类型
    public Integer count;//数量
}
