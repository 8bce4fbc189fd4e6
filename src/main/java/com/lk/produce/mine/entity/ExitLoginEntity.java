/*
 * Holds a response shape with an integer code, a message of any type and a Boolean data flag, each
 * exposed through a getter and a setter.
 */
package com.lk.produce.mine.entity;

public class ExitLoginEntity {

    private int code;
    private Object msg;
    private boolean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }
}
