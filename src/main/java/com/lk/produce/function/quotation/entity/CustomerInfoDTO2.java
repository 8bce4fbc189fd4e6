/*
 * Keeps every field of CustomerInfoDTO but uses customerNameZh instead of nameZh as its display
 * text.
 */
package com.lk.produce.function.quotation.entity;

public class CustomerInfoDTO2 extends CustomerInfoDTO{
    @Override
    public String provideText() {
        return customerNameZh;
    }
}
