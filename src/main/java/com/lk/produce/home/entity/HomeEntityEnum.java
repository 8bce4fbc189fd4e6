package com.lk.produce.home.entity;

import androidx.annotation.Keep;

@Keep
public enum HomeEntityEnum {

    ORDER_MANAGE, //订单管理
    SYSTEM_STATISTICS,//系统统计
    FINANCE_CENTER,//财务中心
    Work_SUMMARY, //工作总结
    COMPANY_KNOWLEDGE,//公司知识
    SCHEDULING, //日程
    SHENZHEN,
    BASIC,
    OA,
    CAMERA,
    OTHER
}
