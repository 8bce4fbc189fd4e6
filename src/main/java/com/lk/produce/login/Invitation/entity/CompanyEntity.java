package com.lk.produce.login.Invitation.entity;

import com.lk.produce.bean.CommonFilter;

/**
 * One company of the company list; pickers show its name.
 */
public class CompanyEntity extends CommonFilter {
    public Integer id;
    public String companyName;

    @Override
    public String provideText() {
        return companyName;
    }
}
