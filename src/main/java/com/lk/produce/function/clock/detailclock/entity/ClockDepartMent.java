/*
 * Holds one department record as public mutable fields with no methods, so callers and any
 * deserializer read and write them directly. Records form a tree through parentId pointing at
 * another record's deptId, are ordered among siblings by orderNum, and keep their times as plain
 * strings.
 */
package com.lk.produce.function.clock.detailclock.entity;

public class ClockDepartMent {
    /**
     * 部门id
     */
    public Integer deptId;

    /**
     * 上级部门id
     */
    public Integer parentId;

    /**
     * 部门名称
     */
    public String name;

    /**
     * 部门名称英文版本
     */
    public String nameEn;

    /**
     * 部门标识字段
     */
    public String code;

    /**
     * 是否可见该部门的上级部门（1是0否，可见范围是所有父部门及子部门）
     */
    public Integer lookEachOther;

    /**
     * 在父部门中的次序值
     */
    public Integer orderNum;
    /**
     * 所在公司id
     */
    public Integer companyId;
    /**
     * 类型
     */
    public Integer type;

    /**
     * 删除标记，0：未删除;1：已删除
     */
    public Integer delFlag;

    /**
     * 备注
     */
    public String remark;

    /**
     * 创建人
     */
    public String creator;

    /**
     * 创建时间
     */
    public String createTm;

    /**
     * 修改人
     */
    public String modifier;

    /**
     * 修改时间
     */
    public String modifyTm;
}
