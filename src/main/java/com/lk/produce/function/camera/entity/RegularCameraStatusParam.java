/*
 * Wraps a list of channel-and-device id pairs in one parameter object, each pair built through its
 * two-argument constructor.
 */
package com.lk.produce.function.camera.entity;

import java.util.List;

public class RegularCameraStatusParam {

  public List<DToListItem> dtoList;

  public static class DToListItem {
    public String channelId;
    public String deviceId;

    public DToListItem(String channelId, String deviceId) {
      this.channelId = channelId;
      this.deviceId = deviceId;
    }
  }
}
