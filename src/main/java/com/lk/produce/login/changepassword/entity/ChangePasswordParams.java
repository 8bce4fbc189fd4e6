/*
 * Request body for changing the password: the old and new password, set only through setters.
 */
package com.lk.produce.login.changepassword.entity;

public class ChangePasswordParams {

    private String oldPwd;
    private String newPwd;

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }
}
