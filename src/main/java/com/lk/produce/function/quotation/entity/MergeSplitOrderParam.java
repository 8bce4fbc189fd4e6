package com.lk.produce.function.quotation.entity;

import java.util.List;

/**
 * The list constructor leaves id at 0, and the int constructor leaves ids null.
 */
public class MergeSplitOrderParam {
    public List<Integer> ids;
    public int id;

    public MergeSplitOrderParam(List<Integer> ids) {
        this.ids = ids;
    }

    public MergeSplitOrderParam(int id) {
        this.id = id;
    }
}
