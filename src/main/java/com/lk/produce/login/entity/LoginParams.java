/*
 * Login request body: a username and password set through setters, or an email and its code given
 * to the two-argument constructor; openId is public and set directly.
 */
package com.lk.produce.login.entity;

public class LoginParams {

    public String username;

    public String pwd;

    public String openId;

    public String email;

    public String code;

    public LoginParams() {
    }

    /**
     * Email (or mobile) and the code sent to it.
     */
    public LoginParams(String email, String code) {
        this.email = email;
        this.code = code;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
