/*
 * Approval history split into production and shipment record lists that share one record type.
 */
package com.lk.produce.function.orderApprove.entity;

import java.util.List;

public class ApproveRecordDTO {

    public List<ApproveRecordListDTO> prodApproveRecordList;
    public List<ApproveRecordListDTO> shipApproveRecordList;

    /**
     * nodeId, approvalResult, type, rocordFormDataList and version are typed Object, so their
     * shape must be checked before any cast.
     */
    public static class ApproveRecordListDTO {

        public Integer id;
        public String requirementId;
        public Integer approverUserId;
        public String approverName;
        public Object nodeId;
        public String nodeName;
        public String remark;
        public Integer status;
        public Object approvalResult;
        public String approveTime;
        public String comments;
        public String createTm;
        public String modifyTm;
        public String creator;
        public String modifier;
        public Object type;
        public Object rocordFormDataList;
        public Object version;
    }
}
