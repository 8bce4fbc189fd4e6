/*
 * Approval process data split into three parts, production, shipment and special machine, each a
 * ProcessDTO with its requirement header and node list. Each node carries its requirement record,
 * role type and approvers; the same ApprovalRequirementDTO type serves both as the process header
 * and as each node's record.
 */
package com.lk.produce.function.orderApprove.entity;

import app.item.ItemTyped;

import java.util.List;

public class ApproveProcessDTO {

    public ProcessDTO proProcess;
    public ProcessDTO shipProcess;
    public ProcessDTO specialMachineProcess;

    public static class ProcessDTO {
        public List<RequirementNodeListDTO> requirementNodeList;
        public ApprovalRequirementDTO lkApprovalRequirement;
    }

    public static class RequirementNodeListDTO implements ItemTyped {

        public Integer roleType;
        public ApprovalRequirementDTO requirementNode;
        public List<ApproverListDTO> approverList;

        /**
         * Unboxes roleType, so a node whose roleType is null throws NullPointerException when
         * getItemType is called.
         */
        @Override
        public int getItemType() {
            return roleType;
        }
    }

    public static class ApprovalRequirementDTO {

        public Integer id;
        public String requirementId;
        public String title;
        public Integer type;
        public Integer nodeId;
        public String nodeName;
        public Integer nodeRoleId;
        public Integer userId;
        /**
         * prevNodeId and nextNodeId are plain ids; nothing in this class follows or checks them.
         */
        public Integer prevNodeId;
        public Integer nextNodeId;
        public Integer endNode;
        public Integer sort;
        public String description;
        public Integer processId;
        public Integer parentId;
        public Integer version;
        public Integer status;
        public Object formData;
        public String createTm;
        public String modifyTm;
        public String creator;
        public String modifier;
    }

    public static class ApproverListDTO {

        public String comments;
        public String approveTime;
        public String approveSignatureUrl;
        public String email;
        public Integer status;
        public Integer userId;
        public String username;
    }
}
