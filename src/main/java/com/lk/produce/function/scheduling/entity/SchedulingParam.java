/*
 * Carries a scheduling query made up of a keyword, a page number and size, filter entries and a
 * rank value.
 */
package com.lk.produce.function.scheduling.entity;

import java.util.List;

public class SchedulingParam {

    public String keyWord;

    public int pageNum;
    public int pageSize;

    public List<ScheduleFilterResp.KeyWordsesDTO> params;

    public int rankApprove;
}
