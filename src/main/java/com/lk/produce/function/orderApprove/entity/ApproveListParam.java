/*
 * Paged filter for the approval list, carrying node name, status, company, sales, item and
 * date-range filters on top of the inherited paging fields.
 */
package com.lk.produce.function.orderApprove.entity;

import com.lk.produce.bean.CommonPageParam;

import java.io.Serializable;
import java.util.List;

public class ApproveListParam extends CommonPageParam implements Serializable {

    public String nodeName;
    public String sprecialMachineNodeName;
    public List<Integer> erpSalesCompaniesIds;
    public List<String> approveStatus;
    public Integer productCompaniesId;
    public String orderStartTm;
    public String orderEndTm;
    public String createStartTm;
    public String createEndTm;
    public Integer itemId;
    public List<Integer> salesIds;
    public String localApproveCategory;
    public MachineKeyWordDTO.ItemsListDTO localItemListDTO;
    public List<SaleDTO> sales;


    /**
     * Nulls every field declared in this class, so all filters are dropped; the paging fields
     * inherited from CommonPageParam are not touched here.
     */
    public void clear() {
        nodeName = null;
        sprecialMachineNodeName = null;
        localApproveCategory = null;
        approveStatus = null;
        erpSalesCompaniesIds = null;
        productCompaniesId = null;
        orderStartTm = null;
        orderEndTm = null;
        createStartTm = null;
        createEndTm = null;
        localItemListDTO = null;
        itemId = null;
        salesIds = null;
        sales = null;

    }
}
