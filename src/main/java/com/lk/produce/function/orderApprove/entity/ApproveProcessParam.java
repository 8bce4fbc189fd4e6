/*
 * Serializable request naming a requirement, node, process and approval id, with comments and a
 * String status.
 */
package com.lk.produce.function.orderApprove.entity;

import java.io.Serializable;

public class ApproveProcessParam  implements Serializable {

    public String requirementId;
    public String comments;
    public String status;
    public Integer nodeId;
    public Integer processId;
    public Integer proShipApproveId;
}
