/*
 * Registration request body with seven public string fields, including a share code. The full
 * constructor assigns each argument to the field of the same name, and the empty constructor
 * leaves all seven null.
 */
package com.lk.produce.login.entity;

public class InvitationRegParams {

    public String name;
    public String password;
    public String shareCode;
    public String userEmail;
    public String userTel;
    public String username;
    public String wechatUserId;

    public InvitationRegParams(String name, String password, String shareCode, String userEmail, String userTel, String username, String wechatUserId) {
        this.name = name;
        this.password = password;
        this.shareCode = shareCode;
        this.userEmail = userEmail;
        this.userTel = userTel;
        this.username = username;
        this.wechatUserId = wechatUserId;
    }

    public InvitationRegParams() {
    }
}
