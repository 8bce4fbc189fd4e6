/*
 * Configuration entry with code, name, remark, a parentId link and creator and modifier audit
 * fields.
 */
package com.lk.produce.core.userInfo;

/**
 * 常量配置 常用参数的映射 配置
 */
public class LKConfigEntity {

    public String createTm;
    public String code;
    public String remark;

    public String creator;
    public Integer parentId;
    public Integer id;
    public String modifier;

    public String modifyTm;
    public String name;

}
