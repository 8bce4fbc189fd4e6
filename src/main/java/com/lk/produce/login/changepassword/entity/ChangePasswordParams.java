package com.lk.produce.login.changepassword.entity;

public class ChangePasswordParams {

    private String newPwd;

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }
}
