/*
 * Same shape as AddDistrictsEntity: an int code, a boolean data flag read through isData, and a
 * msg of any type; unset values read 0, false and null.
 */
package com.lk.produce.function.go.entity;

public class GoDelectEntity {

    private int code;
    private boolean data;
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
