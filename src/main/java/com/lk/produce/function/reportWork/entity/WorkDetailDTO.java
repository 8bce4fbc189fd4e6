/*
 * Plain data holder for one work-detail record, with blueprint, order and machining fields and a
 * nested list of CraftInfosDTO entries. Each entry extends CommonFilter and supplies its workName
 * as its text.
 */
package com.lk.produce.function.reportWork.entity;

import com.lk.produce.bean.CommonFilter;

import java.math.BigDecimal;
import java.util.List;

public class WorkDetailDTO {
    public Integer id;
    public Object uid;
    public Object surfacing;
    public Object assemblyNumber;
    public String surface;
    public Integer code;
    public String machining;
    public String remark;
    public String machiningSort;
    public Object assembly;
    public Integer shortQty;
    public Object completionDate;
    public Object completionStatus;
    public String typeCode;
    public String blueprintName;
    public Object expectSize;
    public String blueprintCode;
    public String creator;
    public String createTm;
    public String modifier;
    public String modifyTm;
    public Object deliverGoodsName;
    public String blueprintSize;
    public String datum;
    public String numberCode;
    public Integer sourceType;
    public Object craftUpDate;
    public Integer orderId;
    public String craftUpUser;
    public String produceOrderCode;
    public BigDecimal qross;
    /**
     * Raw JSON text kept beside the craftInfos list below; nothing in this class converts one into
     * the other, so either may be set without the other.
     */
    public String craftInfoJson;
    /**
     * Nested craft entries; the list stays null until something assigns it.
     */
    public List<CraftInfosDTO> craftInfos;


    /**
     * One craft step on a work detail, with a BigDecimal report count and an Integer permission
     * flag.
     */
    public static class CraftInfosDTO extends CommonFilter {
        public Integer processId;
        public String processName;
        public Integer status;
        public Object isSelfCheck;
        public Object template;
        public String workContent;
        public String workCode;
        public String workTime;
        public String workName;
        public Object workPrice;
        public String statusValue;
        public BigDecimal reportNum;//报工个数
        public Integer hasPermission;//1表示无权限  0表示有权限

        /**
         * Returns workName as this entry's text, so an entry without a work name yields null.
         */
        @Override
        public String provideText() {
            return workName;
        }
    }
}
