/*
 * Shipment approval detail combining the list row it came from, configuration and file lists, the
 * production record in pord and the shipment record. ApproveDetailPageAdapter serializes each
 * instance to JSON for one pager page, so the field names and types here shape that payload.
 */
package com.lk.produce.function.orderApprove.entity;

import app.item.ItemTyped;

import java.util.List;

public class ShipmentDetailDTO {

    public ApproveListItemDTO localApproveListItem;
    public List<ConfListDTO> confList;
    public List<FileListDTO> fileList;
    public List<FileListDTO> shipFiles;

    /**
     * shipConfList and shipFiles reuse the ConfListDTO and FileListDTO element types of confList
     * and fileList.
     */
    public List<ConfListDTO> shipConfList;
    public PordDTO pord;
    public ShipmentDTO shipment;
    public String itemName;


    public static class PordDTO {

        public String createTm;
        public String specialRemark;
        public String modifyTm;
        public String creator;
        public String modifier;
        public Integer id;
        public Integer parentId;
        public String requirementId;
        /**
         * newVersion and approveVersion are int, so an absent value reads 0 rather than null;
         * qtyList has an unspecified element type.
         */
        public int newVersion;
        public int approveVersion;
        public Integer qty;
        public Integer itemId;
        public String productDate;
        public String estimatedDate;
        public String remark;
        public Integer status;
        public String internationalStandard;
        public Integer customerId;
        public Integer customerAddressId;
        public String serialNo;
        public String shippingCost;
        public Integer productCompanyId;
        public String customerAddressName;
        public List<?> qtyList;
    }

    public static class ConfListDTO implements ItemTyped {

        public Integer id;
        public Integer parentId;
        public int configVersion;
        public Integer tableType;
        public String optionCode;
        public String remark;
        public Integer qty;
        public String createTm;
        public String modifyTm;
        public String creator;
        public String modifier;
        public Integer confType;
        public String itemName;
        public String specifications;
        public Integer itemType;

        /**
         * Unboxes confType, so a ConfListDTO with null confType throws NullPointerException here;
         * itemType is a separate Integer this method does not read.
         */
        @Override
        public int getItemType() {
            return confType;
        }

    }

    /**
     * Also the element type of SpecialDetailDTO.fileList; fileVersion is an int that defaults to
     * 0.
     */
    public static class FileListDTO {

        public Integer id;
        public Integer parentId;
        public Integer tableType;
        public Object type;
        public String createTm;
        public String description;
        public String modifyTm;
        public String creator;
        public String modifier;
        public String fileUrl;
        public String localFileUrl;
        public String name;
        public int fileVersion;
    }

    public static class ShipmentDTO {

        public String createTm;
        public String modifyTm;
        public String creator;
        public String modifier;
        public Integer id;
        public Integer parentId;
        public String requirementId;
        public String shipmentDate;
        public String estimateArriveDate;
        public String remark;
        public Integer status;
        /**
         * shippingCost is Object here but a String in PordDTO.
         */
        public Object shippingCost;
        public String leasingCompanyName;
    }
}
