/*
 * Holds one message with its replies in children, which forms a tree of the same type; sent is
 * typed Object.
 */
package com.lk.produce.function.contract.entity;

import java.util.List;

public class LeaveMsgDTO {
    public String createdAt;
    public String creator;
    public Integer id;
    public Integer isReplied;
    public Object sent;
    public Integer salesOrderId;
    public String updatedAt;
    public Integer userId;
    public Integer relatedId;
    public String message;
    public List<LeaveMsgDTO> children;

}
