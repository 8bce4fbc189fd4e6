/*
 * Typed list item that holds a list of CommonFilter choices, and getItemType returns localType.
 * The name-and-select constructor seeds one filter and the no-argument one an empty list. The
 * localType constructor leaves data null.
 */
package com.lk.produce.function.financial.entity;

import app.item.ItemTyped;

import com.lk.produce.bean.CommonFilter;

import java.util.ArrayList;
import java.util.List;

public class FinancialProjectItem implements ItemTyped {
    public List<CommonFilter> data;
    public int localType;

    public FinancialProjectItem(String name, boolean select) {
        data = new ArrayList<>();
        CommonFilter filter = new CommonFilter(name);
        filter.isSelect = select;
        data.add(filter);
    }

    @Override
    public int getItemType() {
        return localType;
    }

    public FinancialProjectItem() {
        data = new ArrayList<>();
    }

    public FinancialProjectItem(int localType) {
        this.localType = localType;
    }
}
