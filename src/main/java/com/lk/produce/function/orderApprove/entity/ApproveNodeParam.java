/*
 * Query holder with a keyword and a list of integer types.
 */
package com.lk.produce.function.orderApprove.entity;

import java.util.List;

public class ApproveNodeParam {

    public String keyword;
    public List<Integer> typeList;
}
