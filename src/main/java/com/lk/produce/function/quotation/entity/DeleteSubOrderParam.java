/*
 * Carries deleteId and mergeId, both set by its only constructor.
 */
package com.lk.produce.function.quotation.entity;

public class DeleteSubOrderParam {
    public Integer deleteId;
    public Integer mergeId;

    public DeleteSubOrderParam(Integer deleteId, Integer mergeId) {
        this.deleteId = deleteId;
        this.mergeId = mergeId;
    }
}
