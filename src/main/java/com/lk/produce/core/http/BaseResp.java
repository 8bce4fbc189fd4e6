/*
 * Generic serializable server reply: status code, message and typed payload.
 */
package com.lk.produce.core.http;

import java.io.Serializable;

public class BaseResp<T> implements Serializable {
    public int code;
    public String msg;
    public T data;
}
