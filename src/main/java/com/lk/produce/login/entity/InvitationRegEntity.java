/*
 * Response holder with a numeric code, an untyped message and a boolean data flag, read and
 * written only through plain getters and setters.
 */
package com.lk.produce.login.entity;

public class InvitationRegEntity {

    private int code;
    private Object msg;
    private boolean data;

    public int getCode() {
        return code;
    }

    public Object getMsg() {
        return msg;
    }

    public boolean isData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public void setData(boolean data) {
        this.data = data;
    }
}
