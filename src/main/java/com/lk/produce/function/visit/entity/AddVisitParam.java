/*
 * Collects the fields of a visit request: visitor and company, arrival and departure times,
 * meeting room, the contact's department, name and phone, a vehicle code, and a list of ids.
 */
package com.lk.produce.function.visit.entity;

import java.util.List;

public class AddVisitParam {

    public Integer id;

    public String kind;
    //访客姓名
    public String customerName;

    //公司名称
    public String customerCompanyName;

    //到访日期
    public String arriveTm;

    //离厂日期
    public String livingTm;

    //接待会议室
    public String meetingRoom;

    //接口部署
    public String interfaceDepartment;

    //接口人员
    public String interfacePerson;

    //对接电话
    public String interfaceTel;

    public String vehicleCode;
    /*
     * 撤销到访的id
     * */
    public List<Integer> ids;
}
