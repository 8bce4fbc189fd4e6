/*
 * Request body carrying a single numeric share code.
 */
package com.lk.produce.login.entity;

public class VerifyCodeParams {

    private Integer shareCode;

    public void setShareCode(Integer shareCode) {
        this.shareCode = shareCode;
    }
}
