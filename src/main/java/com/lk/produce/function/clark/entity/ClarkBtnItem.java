package com.lk.produce.function.clark.entity;

/**
 * 用于发送第二次请求的数据
 */
public class ClarkBtnItem {
    /**
     * No constructor: the strings start null and selected starts false.
     */
    public String btn_id;//id区分
    public String btn_name;//用于接口参数传入
    public String type;//用于接口传入
    public boolean selected;//是否选中
}
