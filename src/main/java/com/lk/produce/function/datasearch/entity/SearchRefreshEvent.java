/*
 * Carries only a keyword string in a public field, which is null until assigned.
 */
package com.lk.produce.function.datasearch.entity;

public class SearchRefreshEvent {
    public String keyWord;
}
