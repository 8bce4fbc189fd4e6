/*
 * Collects search filters for sales order listings on top of the inherited paging parameters, and
 * any filter left unset stays null. Each date filter appears twice, as a list and as separate
 * start and end strings; the two forms are independent fields, so a caller must fill whichever
 * form the receiver reads.
 */
package com.lk.produce.function.contract.entity;

import com.lk.produce.bean.CommonPageParam;

import java.util.List;

public class FilterParam extends CommonPageParam {
    public List<Integer> salesOrderItemsIds;//主键id
    public List<String> createTm;
    public String createStartTm;
    public String createEndTm;
    public List<String> updateTm;
    public String updateStartTm;
    public String updateEndTm;
    public List<String> shipmentTm;
    public String shipmentStartTm;
    public String shipmentEndTm;
    public List<String> customerSealDate;
    public String customerSealStartDate;
    public String customerSealEndDate;
    public List<String> effectiveTm;
    public String effectiveStartTm;
    public String effectiveEndTm;
    public List<Integer> erpSalesCompaniesIds;//我方公司id
    public List<Integer> erpCustomerIds;//客戶id
    public List<Integer> erpSalesOrderIds;//合同id
    public Integer machineType;//0主机，1周边备件
    public String orderNo;//合同编号
    public List<Integer> orderTypeIds;//合同类型
    public String tableTitle;//订单名称
    public List<Integer> countryIds;//国家
    public List<Integer> areaIds;//地区
    public List<Integer> businessIds;//业务员
    public List<Integer> status;//合同状态 -1:草稿
    public List<Integer> shipmentStatus;//出货状态 10，20，30，40，50
    public Integer hasRecoveryAmount;//是否有回收款{1:是,0:否}
    public Integer shipmentType;// 出货情况：1=出货，2=出货中，3=无
    public Integer unShipmentType;// 出货情况：1=未出货，2=部份出货
    public Integer erpCurrenciesId;// 0=全部 ，1=人民币(CNY) ，2=美元(USD)
    public Integer returnType;//  退货情况： 1-无；2-部分；3-全部
    /**
     * Only includeChinaTax, paramType and sortValue have initial values, 0, 2 and an empty string;
     * every other field starts null.
     */
    public Integer includeChinaTax=0;//是否含退税:0，1
    public Integer hasOutstandingAmount;//是否有完成尾款{1:是,0:否}
    public Integer paramType=2;//系统固定传2
    public String sortValue="";//排序值
}
