/*
 * Request body for deleting cart entries by a delete type and an optional list of ids.
 */
package com.lk.produce.function.inventory.entity;

import java.util.List;

public class CartDeleteParam {
    public int deleteType;
    public List<Integer> ids;

    /**
     * Leaves ids null; use the two-argument constructor when ids have to be sent.
     */
    public CartDeleteParam(int deleteType) {
        this.deleteType = deleteType;
    }

    public CartDeleteParam(int deleteType, List<Integer> ids) {
        this.deleteType = deleteType;
        this.ids = ids;
    }
}
