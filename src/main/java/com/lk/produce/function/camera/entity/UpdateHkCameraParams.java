/*
 * Holds a camera's title, numeric id and label list behind getters and setters; id starts at 0 and
 * the other two at null until set.
 */
package com.lk.produce.function.camera.entity;

import java.util.List;

public class UpdateHkCameraParams {

  // camera title
  private String hkTitle;
  // camera id
  private int id;
  // labels
  private List<String> hkLabels;

  public List<String> getHkLabels() {
    return hkLabels;
  }

  public String getHkTitle() {
    return hkTitle;
  }

  public int getId() {
    return id;
  }

  /**
   * Stores the caller's list reference as is, so later changes to that list show through
   * getHkLabels.
   */
  public void setHkLabels(List<String> hkLabels) {
    this.hkLabels = hkLabels;
  }

  public void setHkTitle(String hkTitle) {
    this.hkTitle = hkTitle;
  }

  public void setId(int id) {
    this.id = id;
  }
}
