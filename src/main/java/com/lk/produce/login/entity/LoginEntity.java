/*
 * Serializable login result holding token, identity and contact fields; the boxed Integer fields
 * can be null, while the int field defaults to zero.
 */
package com.lk.produce.login.entity;

import java.io.Serializable;

public class LoginEntity implements Serializable {

    public String mobilePhone;
    public String token;
    public String name;
    public String email;
    public Object switchToken;
    public String portraitUrl;
    public int pwdState;

    public Integer erpApproveAddUpdate;
    public Integer userId;
    public String username;
}
