package com.lk.produce.bean;

import com.lk.produce.function.worknew.entity.BaseEntity;

import text.TextSource;

/**
 * @description: 字典
 */
public class LkDictionaryDTO extends BaseEntity implements TextSource {

    public String name;
    public String code;//编码
    public String descValue;//描述
    public Integer parentId;
    public Integer sort;
    public String remark;//备注

    @Override
    public String provideText() {
        return name;
    }
}
