/*
 * Holds one page of search keywords: the overall total and the page's entries, each exposing only
 * its keyword.
 */
package com.lk.produce.function.datasearch.entity;

import java.util.List;

/**
 * A page of search keywords.
 */
public class SearchKeyWordEntity {
    public int total;
    public List<ListDTO> list;

    public static class ListDTO {
        private String keyWord;

        public String getKeyWord() {
            return keyWord;
        }
    }
}
