/*
 * Filter option that adds a nullable Integer id to CommonFilter and still displays its title.
 */
package com.lk.produce.bean;

public class CommonFilter2 extends CommonFilter{
    public Integer id;

    @Override
    public String provideText() {
        return title;
    }

    public CommonFilter2(){}
    public CommonFilter2(Integer id, String title, boolean isSelect) {
        this.id = id;
        this.title = title;
        this.isSelect = isSelect;
    }

    /**
     * The two-argument form leaves isSelect false. It is also the constructor LinkDataItem calls.
     */
    public CommonFilter2(Integer id, String title) {
        this.id = id;
        this.title = title;
    }

}
