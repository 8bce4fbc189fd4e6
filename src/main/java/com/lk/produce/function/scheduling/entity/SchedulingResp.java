package com.lk.produce.function.scheduling.entity;

import java.io.Serializable;

/**
 * Serializable, so every field type must stay serializable. All numbers are Integer and may be
 * null; unboxing an absent one throws NullPointerException.
 */
public class SchedulingResp  implements Serializable {

    public Integer status;//状态
    public String machine;//机种
    public String model;//机型
    public String requestDate;//要求日期
    public String modifyTm;//修改时间
    public String subscribeDate;//订机日期
    public Integer red;
    public String planDate;//预定日期
    public Integer tonnage;//吨位
    public String dodate;//do日期
    public String modifier;//修改人
    public Integer green;//中间生产制作
    public String coding;
    public Integer crimson;//中间生产确认
    public String outDate;//出货确定日期
    public Integer finish;//完工
    public String overseasPosition;//海外据点
    public String salesPersonCode;
    public Integer assemblyNum;
    public Integer marketType;//板面流通
    public String remarks;//履历备注
    public String achieveDate;//达成日期
    public Integer id;
    public String assembly;//组立商
    public String marketCircs;//板面流通
    public String outState;//出货状态
    public Integer rankApprove;//调试排名
    public Integer machineNum;//台数
    public String creator;//创建人
    public String produceState;//生产状理记录
    public String createTm;//创建日期
}
