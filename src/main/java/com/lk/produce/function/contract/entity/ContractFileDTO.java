/*
 * Describes one file attached to a sales order, with storage paths, size, type labels in two
 * languages and audit fields. kbSize and type are typed Object, so their values keep whatever
 * runtime type the source supplies.
 */
package com.lk.produce.function.contract.entity;

import com.lk.produce.function.bean.orders.OrderFilterDTO;

public class ContractFileDTO {
    public String createdAt;
    public Integer createdByUserId;
    public String creator;
    public String description;
    public String encodingPath;
    public OrderFilterDTO erpSalesOrderFileTypes;
    public String fileTypeEn;
    public Integer fileTypeId;
    public String fileTypeZh;
    public Integer id;
    public Object kbSize;
    public Integer lastEditedUserId;
    public String modifier;
    public String orderNo;
    public String path;
    public Integer sent;
    public String title;
    public Object type;
    public String updatedAt;

}
