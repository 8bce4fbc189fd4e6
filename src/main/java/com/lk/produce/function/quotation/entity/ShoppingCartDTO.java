/*
 * Cart record holding its line as a string in cartLine, an untyped cartLines value, and the order
 * itself in data.
 */
package com.lk.produce.function.quotation.entity;

public class ShoppingCartDTO {

    public String createTm;
    public String modifier;
    public String cartLine;
    public Object cartLines;
    public String creator;
    public DraftsDTO data;
    public Integer id;
    public String modifyTm;
    public Integer type;
    public Integer userId;
}
