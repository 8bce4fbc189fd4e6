/*
 * Selectable filter option whose title is what wheel pickers display through TextProvider. It is
 * Serializable, so it can be passed whole.
 */
package com.lk.produce.bean;

import java.io.Serializable;

import com.github.gzuliyujiang.wheelview.contract.TextProvider;

public class CommonFilter implements TextProvider, Serializable {
    public String title;
    public boolean isSelect;

    @Override
    public String provideText() {
        return title;
    }

    /**
     * The no-argument and title-only constructors leave isSelect false.
     */
    public CommonFilter(){}
    public CommonFilter(String title, boolean isSelect) {
        this.title = title;
        this.isSelect = isSelect;
    }

    public CommonFilter(String title) {
        this.title = title;
    }

}
