/*
 * Holds a response of a boolean data flag, an int code and an Object message; unset primitives
 * read false and 0, matching DeleEntity's shape.
 */
package com.lk.produce.function.datasearch.entity;

public class FlushPptEntity {
    private boolean data;

    private int code;

    private Object msg;

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }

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
}
