/*
 * Request body carrying an email and a type that starts at 1 unless the two-argument constructor
 * sets it.
 */
package com.lk.produce.login.entity;

public class VerificationCodeParam {

    public Integer type=1;

    public String email;

    public VerificationCodeParam(String email) {
        this.email = email;
    }

    public VerificationCodeParam(String email,int type) {
        this.email = email;
        this.type=type;
    }

}
