/*
 * Request body of an email and a code whose type field starts at 2 for every instance.
 */
package com.lk.produce.login.entity;

public class FakeEmailRegisterParam {
    public Integer type=2;
    public String email;
    public String code;
    public FakeEmailRegisterParam(String email,String code) {
        this.code = code;
        this.email = email;
    }
}
