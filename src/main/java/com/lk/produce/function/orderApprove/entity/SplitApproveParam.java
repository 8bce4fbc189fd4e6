/*
 * Request pairing a prodId with a list of quantities; the constructor stores the list reference it
 * is given.
 */
package com.lk.produce.function.orderApprove.entity;

import java.util.List;

public class SplitApproveParam {

    public Integer prodId;
    public List<Integer> qtyLists;


    public SplitApproveParam(Integer prodId, List<Integer> qtyLists) {
        this.prodId = prodId;
        this.qtyLists = qtyLists;
    }
}
