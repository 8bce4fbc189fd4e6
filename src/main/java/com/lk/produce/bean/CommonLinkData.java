/*
 * Tree of filter options: each item can hold children of the same type, so nesting depth is not
 * fixed.
 */
package com.lk.produce.bean;

import java.util.List;

/**
 * @description: 通用链接数据
 */
public class CommonLinkData  {
    /**
     * 列表数据
     */
    public List<? extends LinkDataItem> items;

    /**
     * The children list is never initialised here and stays null unless filled.
     */
    public static class LinkDataItem extends CommonFilter2 {
        /**
         * 子项列表
         */
        public List<? extends LinkDataItem> children;

        public LinkDataItem(){}
        public LinkDataItem(Integer id, String title) {
            super(id, title);
        }
    }
}
