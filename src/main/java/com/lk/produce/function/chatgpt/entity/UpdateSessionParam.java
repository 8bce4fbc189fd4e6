/*
 * Pairs an id with a remark in one parameter object, both set only through the constructor.
 */
package com.lk.produce.function.chatgpt.entity;

public class UpdateSessionParam {
  public Integer id;
  public String remark;

  public UpdateSessionParam(Integer id, String remark) {
    this.id = id;
    this.remark = remark;
  }
}
