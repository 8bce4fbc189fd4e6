/*
 * Dictionary entry built on BaseEntity. parentId links it to a parent entry.
 */
package com.lk.produce.bean;

import com.lk.produce.function.worknew.entity.BaseEntity;

import com.github.gzuliyujiang.wheelview.contract.TextProvider;

/**
 * @description: 字典
 */
public class LkDictionaryDTO extends BaseEntity implements TextProvider {

    public String name;
    public String code;//编码
    public String descValue;//描述
    public Integer parentId;
    public Integer sort;
    public String remark;//备注

    /**
     * Pickers show the entry's name, not its code or descValue.
     */
    @Override
    public String provideText() {
        return name;
    }
}
