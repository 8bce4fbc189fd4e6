/*
 * Represents a label with names in two languages; getContent and provideText both return the
 * Chinese name, so the label shows the same text in either role.
 */
package com.lk.produce.function.searchnew.entity;

import com.lk.produce.bean.CommonFilter2;

import content.ContentHolder;

public class LabelDTO  extends CommonFilter2 implements ContentHolder {

    public String createTm;
    public String creator;
    public String modifier;
    public String modifyTm;
    public String nameEn;
    public String nameZh;

    @Override
    public String getContent() {
        return nameZh;
    }

    @Override
    public String provideText() {
        return nameZh;
    }
}
