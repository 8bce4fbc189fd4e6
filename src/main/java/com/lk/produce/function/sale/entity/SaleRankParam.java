/*
 * Serializable sales-ranking request with start and end time strings, rank and display types, and
 * lists of status, business and order type ids.
 */
package com.lk.produce.function.sale.entity;

import java.io.Serializable;
import java.util.List;

public class SaleRankParam implements Serializable {
    public String endTm;
    public String startTm;
    public Integer rankType;

    public List<Integer> status;
    public List<Integer> businessIds;
    public Integer displayType;
    public List<Integer> orderTypeIds;
    public List<String> startEndTm;
}
