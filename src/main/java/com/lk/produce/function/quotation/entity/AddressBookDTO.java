/*
 * Address-book contact whose picker text comes from provideText.
 */
package com.lk.produce.function.quotation.entity;

import com.github.gzuliyujiang.wheelview.contract.TextProvider;

public class AddressBookDTO implements TextProvider {

    public String areaName;
    public String createTm;
    public String creator;
    public String email;
    public Integer id;
    public Object modifier;
    public Object modifyTm;
    public String name;
    public String phone;
    public String post;

    /**
     * Builds name【areaName-post】, so "A", "B" and "C" give A【B-C】. A null part prints as "null".
     */
    @Override
    public String provideText() {
        return name +"【"+areaName+"-"+post+"】";
    }
}
