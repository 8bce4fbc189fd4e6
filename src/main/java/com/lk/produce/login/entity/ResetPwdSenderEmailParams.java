/*
 * Request body carrying only the username for the password-reset email.
 */
package com.lk.produce.login.entity;

public class ResetPwdSenderEmailParams {

    private String username;

    public void setUsername(String username) {
        this.username = username;
    }
}
