/*
 * Request parameters for fetching the conversation list: the cpuid, the current target, the user's
 * input text, and the page number and size.
 */
package com.lk.produce.function.clark.entity;

/**
 * 对话列表参数
 */
public class ClarkListParam {
    public String cpuid;
    public String user_input;
    public int page;
    public int page_size;
    public String current_target;

    /**
     * The argument order is cpuid, current_target, user_input, page, page_size, which differs from
     * the field order.
     */
    public ClarkListParam(String cpuid, String current_target, String user_input, int page, int page_size) {
        this.cpuid = cpuid;
        this.user_input = user_input;
        this.page = page;
        this.page_size = page_size;
        this.current_target = current_target;
    }


}
