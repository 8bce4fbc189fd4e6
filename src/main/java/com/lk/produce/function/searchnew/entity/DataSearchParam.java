/*
 * Extends CommonPageParam with grade and id filters, a file type, a status, and locally created
 * company data.
 */
package com.lk.produce.function.searchnew.entity;

import com.lk.produce.bean.CommonPageParam;
import com.lk.produce.login.Invitation.entity.CompanyEntity;

import java.util.List;

public class DataSearchParam extends CommonPageParam {

    public List<Integer> gradeIds;
    public List<Integer> ids;
    public String fileType;

    /**
     * Status is 1 whenever the caller does not set it.
     */
    public int status = 1;

    // 本地新建的数据
    public List<CompanyEntity> localCompany;
    // 存储本型式
    public String localSelectCategory;

}
