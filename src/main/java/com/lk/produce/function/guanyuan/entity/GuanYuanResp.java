/*
 * Response holder with two string fields, guanBiUrl and guanBiUser.
 */
package com.lk.produce.function.guanyuan.entity;

public class GuanYuanResp {
    public String guanBiUrl;
    public String guanBiUser;
}
