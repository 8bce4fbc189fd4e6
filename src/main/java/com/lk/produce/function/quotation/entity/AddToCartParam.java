/*
 * Pairs a cart line, held as a single string, with a numeric type.
 */
package com.lk.produce.function.quotation.entity;

public class AddToCartParam {
    public String cartLine;
    public Integer type;
}
