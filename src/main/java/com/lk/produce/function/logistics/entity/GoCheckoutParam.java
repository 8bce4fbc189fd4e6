/*
 * Check-out request: remark, time, file path and the id it targets.
 */
package com.lk.produce.function.logistics.entity;

public class GoCheckoutParam {

    public String checkOutRemark;

    public String checkOutTm;

    public String filePath;

    public Integer id;

}
