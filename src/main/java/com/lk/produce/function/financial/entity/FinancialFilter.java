/*
 * Extends CommonFilter with an int type and can also set the inherited isSelect flag. All
 * constructors chain to the name-only super constructor, so type is 0 when not given.
 */
package com.lk.produce.function.financial.entity;

import com.lk.produce.bean.CommonFilter;

public class FinancialFilter extends CommonFilter {
    public FinancialFilter(String name) {
        super(name);
    }

    public FinancialFilter(String name, int type) {
        super(name);
        this.type = type;
    }
    public FinancialFilter(String name, int type, boolean isSelect) {
        super(name);
        this.type = type;
        this.isSelect = isSelect;
    }

    public int type;
}
