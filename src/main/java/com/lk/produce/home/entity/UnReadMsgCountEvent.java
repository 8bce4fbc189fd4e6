/*
 * Carries one unread message count, set at construction but publicly writable.
 */
package com.lk.produce.home.entity;

public class UnReadMsgCountEvent {

    public int count;

    public UnReadMsgCountEvent(int count){
        this.count = count;
    }
}
