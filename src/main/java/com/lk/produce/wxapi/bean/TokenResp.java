/*
 * Holds the open ID, access token and union ID of a token response as public fields set by the
 * constructor.
 */
package com.lk.produce.wxapi.bean;

public class TokenResp {
    public String openId;
    public String accessToken;
    public String unionId;

    public TokenResp(String openId, String accessToken, String unionId) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.unionId = unionId;
    }
}
