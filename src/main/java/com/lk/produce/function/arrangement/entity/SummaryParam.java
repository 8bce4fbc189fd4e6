/*
 * Query for a summary by user with a date, a cachDate, or a date plus objId; each constructor sets
 * only its own fields and leaves the rest null.
 */
package com.lk.produce.function.arrangement.entity;

import java.io.Serializable;

public class SummaryParam implements Serializable {

    public String date;
    public Integer userId;

    public String cachDate;

    public Integer objId;

    public SummaryParam(String date, Integer userId) {
        this.date = date;
        this.userId = userId;
    }

    /**
     * The argument order (Integer, String) is what tells this overload apart from (String,
     * Integer); swapping the arguments sets date instead of cachDate.
     */
    public SummaryParam(Integer userId, String cachDate) {
        this.cachDate = cachDate;
        this.userId = userId;
    }

    public SummaryParam(String date, Integer userId, Integer objId) {
        this.date = date;
        this.userId = userId;
        this.objId = objId;
    }
}
