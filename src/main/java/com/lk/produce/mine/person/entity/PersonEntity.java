/*
 * Holds a result made of an int code, a boolean data flag and an untyped message, exposed through
 * plain getters and setters.
 */
package com.lk.produce.mine.person.entity;

public class PersonEntity {
    private int code;
    private boolean data;
    /**
     * Typed as Object, so any payload can be stored and callers must cast it when reading.
     */
    private Object msg;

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

    public void setData(boolean data) {
        this.data = data;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }
}
