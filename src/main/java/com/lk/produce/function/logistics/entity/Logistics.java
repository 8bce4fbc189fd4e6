/*
 * Shared constants for logistics, plus a default role check that any implementing class inherits;
 * the int fields are implicitly public static final. Values repeat across groups: 1 is
 * Permanent_type, Approved_status, Eat_type and Hotel_notice_type. Each value must therefore be
 * compared only with the field of its own group.
 */
package com.lk.produce.function.logistics.entity;

import com.lk.produce.core.userInfo.LoginHelper;
import com.lk.produce.home.entity.PermitBean;

import java.util.List;

public interface Logistics {
    // 常驻办公人员类型 1
    public int Permanent_type = 1;

    // 出差人员类型 2
    public int Business_trips_type = 2;

    // 已撤销 3
    public int Abolish_status = 3;

    /**
     * 审批类型：0待审批,1已通过,2未通过,3已撤销
     */
    // 已通过1
    public int Approved_status =1;

    // 待审批0
    public int Pending_Audit_status = 0;

    // 未通过2
    public int Reject_status = 2;

    // 包间用餐 类型3
    public int Entertain_type =3;

    // 对退房中的类型特殊处理, 类型4
    public int Check_out_type =4;

    // 餐饮篇幅的
    // 用餐申请类型1
    public int Eat_type =1;

    // 取消用餐类型2
    public int Eat_cancel_type =2;

    // 通知类型
    // 酒店通知
    public int Hotel_notice_type = 1;
    // 餐厅通知
    public int Restaurant_notice_type = 2;

    /**
     * 当前用户是否为后勤管理员
     */
    default boolean isLogisticsAdmin() {
        // Returns true only when a permission object exists, its roleDist list is non-null, and
        // that list holds the exact string "logisticsSystem_admin". LoginHelper is queried on
        // every call.
        boolean isAdmin = false;
        PermitBean permit = LoginHelper.INSTANCE.getPermission();
        if (permit != null) {
            List<String> roleDist = permit.roleDist;
            if (roleDist != null && roleDist.contains("logisticsSystem_admin")) {
                isAdmin = true;
            }
        }
        return isAdmin;
    }
}
