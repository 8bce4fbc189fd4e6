/*
 * Quotation order with machine, price, discount, customer, payment, delivery and rent details. It
 * also holds its option lines, both flat and grouped, and nested sub-orders. getItemType returns
 * adapterType, so one class can fill different row kinds in a typed list. DraftsDTO is not
 * Serializable, so SubDetailPageAdapter hands it to pages as JSON.
 */
package com.lk.produce.function.quotation.entity;

import app.item.ItemTyped;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class DraftsDTO implements ItemTyped {

    public String modifyTm;
    public String creator;
    public String createTm;
    public String modifier;
    public Integer userId;
    public Integer id;
    public BigDecimal machineAmount;
    public BigDecimal machineUnitPrice;
    public String categoryMachineName;
    public Integer deliveryType;
    public String deliveryDate;
    public BigDecimal softwarePrice;
    public BigDecimal transportPrice;//运输费
    public BigDecimal payAmount;
    public String payRemark;//付款说明
    public String otherMatter;//其他事宜
    public BigDecimal maxFloatPrice;//下浮额度
    public BigDecimal discountRate;//折扣率
    public BigDecimal discountAmount;//折扣额度
    public BigDecimal totalAmount;
    public int totalAmountColor;
    public BigDecimal totalAmountRate;
    public Integer customerId;
    public String customerName;//客户名称
    public String contactName;
    public String areaSaleName;
    public String areaSalePhone;
    public String areaSaleEmail;
    public Integer machineType;
    public boolean optionLocalSelected = false;
    public String categoryTonnageName;
    public Integer machineQty;//机种数量

    public String orderNo;
    public String orderUser;
    public String orderDate;
    public Integer rentType;
    public BigDecimal rentRate;
    public Integer payType;//支付方式
    public String orderTransportMode;
    public String transportMode;
    public String userPhone;
    public String userPost;
    public String orderPayRemark;
    public String orderOtherMatter;
    public Integer categoryMachineId;
    public Integer categoryTonnageId;
    public String salesOrderNo;

    public String paymentDate;
    public String deliveryMode;
    public Integer rentMonth;
    /**
     * lines, groupDTOS and optionList all hold LinesDTO; groupDTOS groups them under titles.
     */
    public List<LinesDTO> lines;
    public List<GroupDTO> groupDTOS;
    public List<LinesDTO> optionList;

    public int adapterType = 0;
    public Integer type=1;
    /**
     * Each sub-order is itself a DraftsDTO, so orders can nest to any depth.
     */
    public List<DraftsDTO> subOrders;//子订单
    public int progress;// 合同进度

    public BigDecimal tempSoftwarePrice;//增项软件
    public BigDecimal tempTransportPrice;//增项运费
    public BigDecimal tempDiscountAmount;//优惠增项
    public BigDecimal tempDiscountRate;
    public BigDecimal tempFinalPriceAmount;

    public String signPlace;//	签约地
    /**
     * The primitive boolean flags start false, except canEditCustom, which starts true.
     */
    public boolean isLocalChecked;
    public boolean canEditCustom = true;

    /**
     * Sets the row kind. The no-argument constructor leaves adapterType at 0, and type starts at 1
     * in both constructors.
     */
    public DraftsDTO(int adapterType){
        this.adapterType = adapterType;
    }

    @Override
    public int getItemType(){
        return adapterType;
    }

    public DraftsDTO() {
    }

    /**
     * Serializable, unlike DraftsDTO. optionQty is a primitive int and reads 0 when unset.
     */
    public static class LinesDTO implements Serializable{
        public Integer status;
        public String optionGroup;
        public Integer customUserId;
        public int optionQty;
        public Integer optionId;
        public List<StandardDTO> standards;
        public String model;
        public BigDecimal optionAmount;
        public BigDecimal optionUnitPrice;
        public String optionName;
    }

    /**
     * A titled group of lines, as kept in groupDTOS.
     */
    public static class GroupDTO {
        public String title;
        public List<LinesDTO> datas;
    }
}
