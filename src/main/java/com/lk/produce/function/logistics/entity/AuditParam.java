/*
 * Request body for an audit decision: a reason, a type, a status, a target id, dromBedId and
 * issueItems.
 */
package com.lk.produce.function.logistics.entity;

public class AuditParam {
    public String approveReason;
    public Integer type;
    public Integer id;
    public Integer status;
    public Integer dromBedId;
    public String issueItems;
}
