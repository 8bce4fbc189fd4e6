/*
 * Holds one camera channel's record, filled from JSON, and moves it between Android components as
 * a Parcelable. Two fields take their JSON keys from @SerializedName; every other field uses its
 * own name as the key. writeToParcel first lets the base class write its fields, then writes each
 * field here in a fixed order. Both the Parcel constructor, which CREATOR calls, and
 * readFromParcel read the base class first and then the same order. A field added to the class
 * must go into all three at the same position, or every later value reads out of place.
 */
package com.lk.produce.function.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LiveCameraEntity extends BaseCameraListEntity {

  /**
   * Maps JSON key "PTZType" onto pTZType; without the annotation Gson would look for the key
   * "pTZType" and leave the field at 0.
   */
  @SerializedName("PTZType")
  public int pTZType;
  @SerializedName("PTZTypeText")
  public String pTZTypeText;
  public String address;
  public int certifiable;
  public String channelId;
  public int channelType;
  public String createTime;
  public String deviceId;
  public int errCode;
  public String gpsTime;
  public boolean hasAudio;
  public int latitude;
  public int latitudeGcj02;
  public int latitudeWgs84;
  public int longitude;
  public int longitudeGcj02;
  public int longitudeWgs84;
  public String manufacture;
  public String model;
  public String name;
  public String owner;
  public int parental;
  public int port;
  public int registerWay;
  public int safetyWay;
  public String secrecy;
  public boolean status;
  public int subCount;
  public String updateTime;
  public String labels;

  /**
   * Gives an empty instance whose fields keep Java defaults (0, false, null) until set or parsed
   * into.
   */
  public LiveCameraEntity() {
  }

  /**
   * Refills an existing instance from a parcel. The base class is read first because writeToParcel
   * has it write first, and the read order must match the write order exactly.
   */
  @Override
  public void readFromParcel(Parcel in) {
    super.readFromParcel(in);
    pTZType = in.readInt();
    pTZTypeText = in.readString();
    address = in.readString();
    certifiable = in.readInt();
    channelId = in.readString();
    channelType = in.readInt();
    createTime = in.readString();
    deviceId = in.readString();
    errCode = in.readInt();
    gpsTime = in.readString();
    // Booleans travel as one byte, 1 or 0; any nonzero byte reads back as true.
    hasAudio = in.readByte() != 0;
    latitude = in.readInt();
    latitudeGcj02 = in.readInt();
    latitudeWgs84 = in.readInt();
    longitude = in.readInt();
    longitudeGcj02 = in.readInt();
    longitudeWgs84 = in.readInt();
    manufacture = in.readString();
    model = in.readString();
    name = in.readString();
    owner = in.readString();
    parental = in.readInt();
    port = in.readInt();
    registerWay = in.readInt();
    safetyWay = in.readInt();
    secrecy = in.readString();
    status = in.readByte() != 0;
    subCount = in.readInt();
    updateTime = in.readString();
    labels = in.readString();
  }

  /**
   * Defines the wire layout: base class fields, then these fields in declaration order, with the
   * two booleans written as bytes.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(pTZType);
    dest.writeString(pTZTypeText);
    dest.writeString(address);
    dest.writeInt(certifiable);
    dest.writeString(channelId);
    dest.writeInt(channelType);
    dest.writeString(createTime);
    dest.writeString(deviceId);
    dest.writeInt(errCode);
    dest.writeString(gpsTime);
    dest.writeByte((byte) (hasAudio ? 1 : 0));
    dest.writeInt(latitude);
    dest.writeInt(latitudeGcj02);
    dest.writeInt(latitudeWgs84);
    dest.writeInt(longitude);
    dest.writeInt(longitudeGcj02);
    dest.writeInt(longitudeWgs84);
    dest.writeString(manufacture);
    dest.writeString(model);
    dest.writeString(name);
    dest.writeString(owner);
    dest.writeInt(parental);
    dest.writeInt(port);
    dest.writeInt(registerWay);
    dest.writeInt(safetyWay);
    dest.writeString(secrecy);
    dest.writeByte((byte) (status ? 1 : 0));
    dest.writeInt(subCount);
    dest.writeString(updateTime);
    dest.writeString(labels);
  }

  /**
   * Returns 0, marking no special contents such as file descriptors in the parcel.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Repeats the read sequence of readFromParcel step for step; a change to one must be made to the
   * other as well.
   */
  public LiveCameraEntity(Parcel in) {
    super(in);
    pTZType = in.readInt();
    pTZTypeText = in.readString();
    address = in.readString();
    certifiable = in.readInt();
    channelId = in.readString();
    channelType = in.readInt();
    createTime = in.readString();
    deviceId = in.readString();
    errCode = in.readInt();
    gpsTime = in.readString();
    hasAudio = in.readByte() != 0;
    latitude = in.readInt();
    latitudeGcj02 = in.readInt();
    latitudeWgs84 = in.readInt();
    longitude = in.readInt();
    longitudeGcj02 = in.readInt();
    longitudeWgs84 = in.readInt();
    manufacture = in.readString();
    model = in.readString();
    name = in.readString();
    owner = in.readString();
    parental = in.readInt();
    port = in.readInt();
    registerWay = in.readInt();
    safetyWay = in.readInt();
    secrecy = in.readString();
    status = in.readByte() != 0;
    subCount = in.readInt();
    updateTime = in.readString();
    labels = in.readString();
  }

  /**
   * Required by Parcelable to rebuild instances. createFromParcel goes through the Parcel
   * constructor, and newArray returns an array of the given size filled with nulls.
   */
  public static final Parcelable.Creator<LiveCameraEntity> CREATOR = new Parcelable.Creator<LiveCameraEntity>() {
    @Override
    public LiveCameraEntity createFromParcel(Parcel in) {
      return new LiveCameraEntity(in);
    }

    @Override
    public LiveCameraEntity[] newArray(int size) {
      return new LiveCameraEntity[size];
    }
  };
}
