/*
 * Carries a device id plus a nested channel record holding the channel id, labels, device id and
 * name.
 */
package com.lk.produce.function.camera.entity;

public class LiveUpdateInfo {

  public String deviceId;
  public ChannelDTO channel;

  public static class ChannelDTO {

    public String channelId;
    public String labels;
    public String deviceId;
    public String name;
  }
}
