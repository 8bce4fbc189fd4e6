/*
 * Describes a selectable chat model and, through TextProvider, gives its name as the text shown by
 * the wheel picker.
 */
package com.lk.produce.function.chatgpt.entity;

import com.lk.produce.function.worknew.entity.BaseEntity;

import com.github.gzuliyujiang.wheelview.contract.TextProvider;

public class ChatModelEntity extends BaseEntity implements TextProvider {

  public String descValue;
  public Integer parentId;
  public String code;
  public boolean enable;
  public String name;
  public String remark;
  public String modelType;
  public Integer sort;

  /**
   * Returns name unchanged, so a model with a null name shows null text.
   */
  @Override
  public String provideText() {
    return this.name;
  }
}
