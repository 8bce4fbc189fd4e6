/*
 * Plain holder for one login log record: user, login type, and creation and modification stamps.
 */
package com.lk.produce.login.entity;

public class LoginLogDetailEntity {

    public String name;
    public Integer id;
    public String creator;
    public String createTm;
    public String modifyTm;
    public String modifier;
    public Integer userId;
    public Integer loginType;
    public String  username;
}
