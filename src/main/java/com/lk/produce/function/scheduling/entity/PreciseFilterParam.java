package com.lk.produce.function.scheduling.entity;

/**
 * Filter values sent as Strings. The yes/no flags are the strings "1" and "0", not booleans.
 */
public class PreciseFilterParam {
    public String coding;//编号 1／0
    public String achieveDateEnd;//完成日期
    public String assembly;//是否需要组装 1／0
    public String machine;//机床型号
    public String outDateEnd;//出坯日期
    public String planDateEnd;//时间
    public String requestDateEnd;//要求完成时间
    public String subscribeDateEnd;//定金情况
    public String marketCircs;//库存情况
    public String planDateStart;//计划完成时间
    public String achieveDateStart;//完成日期
    public String subscribeDateStart;//定金情况
    public String requestDateStart;
    public String outDateStart;
    public String model;//订单类型
}
