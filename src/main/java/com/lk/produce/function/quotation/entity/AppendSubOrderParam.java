/*
 * Pairs a mergeId with a DraftsDTO order, both set by the only constructor.
 */
package com.lk.produce.function.quotation.entity;

public class AppendSubOrderParam {
    public Integer mergeId;
    public DraftsDTO order;

    public AppendSubOrderParam(Integer mergeId, DraftsDTO order) {
        this.mergeId = mergeId;
        this.order = order;
    }
}
