/*
 * Titled section holding menu entries, each entry a drawable resource icon plus a label. Items and
 * type stay null until they are assigned outside the constructor.
 */
package com.lk.produce.function.financial.entity;

import androidx.annotation.DrawableRes;

import java.util.List;

public class FinancialEntity {
    public String title;
    public List<FinancialItem> items;
    public String type;

    public FinancialEntity(String title) {
        this.title = title;
    }

    public static class FinancialItem {
        public String title;
        public @DrawableRes
        int icon;

        public FinancialItem(@DrawableRes int icon, String title) {
            this.icon = icon;
            this.title = title;
        }
    }
}
