/*
 * Request body for logging out, carrying the session token.
 */
package com.lk.produce.login.entity;

public class ExitLoginParams {

    public String token;
}
