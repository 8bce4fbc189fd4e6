/*
 * Review record with several review stages, each an opinion Integer beside a text or number, plus
 * attachments typed as ShipmentDetailDTO.FileListDTO.
 */
package com.lk.produce.function.orderApprove.entity;

import java.math.BigDecimal;
import java.util.List;

/**
 * 描述：特机信息
 */
public class SpecialDetailDTO {

    public Integer id;
    public String requirementId;
    public String seriesName;
    public String orderNo;
    public Integer prodId;
    public String customerName;
    public String serinalNo;
    public String originalShipmentDate;
    public String updateReason;
    public Integer dataOutputTime;
    public String deviceReview;
    public Integer deviceReviewOpinion;
    public String groupMarketReview;
    public Integer groupMarketReviewOpinion;
    /**
     * materialReview is Object while the other review texts are String.
     */
    public Object materialReview;
    public Integer materialReviewOpinion;
    /**
     * The financial review cost is a BigDecimal, unlike the String costs in ShipmentDetailDTO, so
     * it keeps exact decimal values.
     */
    public BigDecimal financialReviewAdditionCost;
    public Integer financialReviewOpinion;
    public Integer prodDeliveryReviewNeedTm;
    public Integer prodDeliveryReviewOpinion;
    public String remark;
    public String createTm;
    public String modifyTm;
    public String creator;
    public String modifier;
    public Object tableNo;
    public Integer status;
    public List<ShipmentDetailDTO.FileListDTO> fileList;
}
