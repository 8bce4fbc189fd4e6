/*
 * Pairs a keyword with a boxed Boolean click flag; the flag may be null, and getClick then returns
 * null, which throws if unboxed into a boolean.
 */
package com.lk.produce.function.datasearch.entity;

public class DataSearchBean {
    private String mKeyWord;
    private Boolean isClick;

    public DataSearchBean(String keyWord, Boolean isClick) {
        mKeyWord = keyWord;
        this.isClick = isClick;
    }

    public Boolean getClick() {
        return isClick;
    }

    public String getmKeyWord() {
        return mKeyWord;
    }

    public void setClick(Boolean click) {
        isClick = click;
    }

    public void setmKeyWord(String mKeyWord) {
        this.mKeyWord = mKeyWord;
    }
}
