/*
 * Serializable holder of two strings, username and name.
 */
package com.lk.produce.login.entity;

import java.io.Serializable;

public class VerifyCodeEntity implements Serializable {

    public String username;
    public String name;
}
