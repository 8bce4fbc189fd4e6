/*
 * Machine filter node carrying prices, tonnage and grouping data. It is displayed by machineName
 * and ordered by groupOrderBy, and child nodes are gathered in localChildren.
 */
package com.lk.produce.function.quotation.entity;

import com.lk.produce.bean.CommonLinkData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FilterDTO extends CommonLinkData.LinkDataItem implements Comparable<FilterDTO> {
    public String machineName;
    public String modifyTm;
    public String creator;
    public int num;//数量
    public BigDecimal bottomPrice;
    public BigDecimal priceList;
    public Integer parentId;
    public String tonnage;
    public String groupName;
    public String createTm;
    public String bigCategoryGroup;
    public BigDecimal suggestPrice;
    public int groupOrderBy;//排序
    public int machineType;
    public Integer hasOption;

    public String modifier;
    public Integer level;

    public List<StandardDTO> standards;

    /**
     * Starts as an empty list, so it is not null unless it is reassigned.
     */
    public List<FilterDTO> localChildren = new ArrayList<>();//所有的子节点的汇总
    public boolean localIsParent = false;//是否是父节点标识
    public boolean localExpanded;

    @Override
    public String provideText() {
        return machineName;
    }

    /**
     * Sorts ascending by groupOrderBy. Comparing 2 with 5 gives -3, so the 2 sorts first; equal
     * values give 0.
     */
    @Override
    public int compareTo(FilterDTO o) {
        return groupOrderBy - o.groupOrderBy;
    }

}
