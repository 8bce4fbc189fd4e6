/*
 * Request holder with an id, a type and a sales company id.
 */
package com.lk.produce.function.orderApprove.entity;

public class AddApproveProcessParam {

    public Integer id;
    public Integer type;
    public Integer salesCompanyId;

}
