/*
 * Node of a typed list: type is what getItemType reports. Each node may hold text, a
 * ProfitLossEntity, child rows and an expansion flag that starts false. Children stay null until
 * assigned.
 */
package com.lk.produce.function.financial.entity;

import app.item.ItemTyped;

import java.util.List;

public class ProfitTable implements ItemTyped {
    public int type;
    public String content;
    public ProfitLossEntity entity;
    public boolean isExpanded=false;
    public List<ProfitTable>children;

    @Override
    public int getItemType() {
        return type;
    }

    public ProfitTable(int type) {
        this.type = type;
    }

    public ProfitTable(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public ProfitTable(int type, String content, ProfitLossEntity entity) {
        this.type = type;
        this.content = content;
        this.entity = entity;
    }

}
