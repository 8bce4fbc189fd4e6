/*
 * Sender and recipient pair sent as the parameters of the prioritize, skip-for-now and delete
 * operations.
 */
package com.lk.produce.function.clark.entity;

/**
 * 优先处理-暂时跳过-删前我Param
 */
public class OptParam {
    public String sender;
    public String recipient;

    public OptParam(String sender, String recipient) {
        this.sender = sender;
        this.recipient = recipient;
    }
}
