/*
 * Carries five values, all set in one constructor call; the fields stay public and can be changed
 * afterwards.
 */
package com.lk.produce.function.contract.entity;

public class SendMsgParam {

    public Integer salesOrderId;
    public Integer relatedId;
    public String message;
    public Integer isReplied;
    public Integer sent;

    /**
     * Stores each argument in declaration order; any of them may be null.
     */
    public SendMsgParam(Integer salesOrderId, Integer relatedId, String message, Integer isReplied, Integer sent) {
        this.salesOrderId = salesOrderId;
        this.relatedId = relatedId;
        this.message = message;
        this.isReplied = isReplied;
        this.sent = sent;
    }
}
