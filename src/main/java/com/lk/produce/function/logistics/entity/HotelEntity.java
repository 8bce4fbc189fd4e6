/*
 * Hotel stay record: application and check-out status codes, times, approval text, the assigned
 * building, floor, room and bed, and the nested UserInfoDTO. It is Parcelable so it can be put in
 * a Bundle or Intent. writeToParcel, the Parcel constructor and readFromParcel share one 26-value
 * sequence, so a new field must go into all three at the same position.
 */
package com.lk.produce.function.logistics.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lk.produce.bean.UserInfoDTO;

public class HotelEntity implements Parcelable {

    public Integer id;

    public Integer type;

    public Integer status;

    public Integer checkOutType;

    public Integer checkOutStatus;

    public String checkInTm;

    public String checkOutTm;

    public String approver;

    public String approveTm;

    // 审批理由
    public String approveReason;

    // 所需物品
    public String issueItems;

    public String filePath;

    // 申请备注
    public String remark;

    public Integer userId;

    public String checkInInstructions;

    public String createTm;

    public String modifyTm;

    public String creator;

    public String modifier;

    /**
     * Nested user info, parcelled as its own Parcelable inside this one.
     */
    public UserInfoDTO user;

    public String building;

    /**
     * The Integer floor and room go through writeValue, so a missing value stays null instead of
     * becoming 0.
     */
    public Integer floor;

    public Integer room;

    public String bed;

    // 退房备注
    public String checkOutRemark;

    // 退房审核理由
    public String checkOutApproveReason;

    /**
     * Refills this instance in place, repeating the Parcel constructor step for step from the
     * parcel's current position. If checkOutRemark were written before bed without changing the
     * reads, bed and checkOutRemark would swap values.
     */
    public void readFromParcel(Parcel source) {
        this.id = (Integer) source.readValue(Integer.class.getClassLoader());
        this.type = (Integer) source.readValue(Integer.class.getClassLoader());
        this.status = (Integer) source.readValue(Integer.class.getClassLoader());
        this.checkOutType = (Integer) source.readValue(Integer.class.getClassLoader());
        this.checkOutStatus = (Integer) source.readValue(Integer.class.getClassLoader());
        this.checkInTm = source.readString();
        this.checkOutTm = source.readString();
        this.approver = source.readString();
        this.approveTm = source.readString();
        this.approveReason = source.readString();
        this.issueItems = source.readString();
        this.filePath = source.readString();
        this.remark = source.readString();
        this.userId = (Integer) source.readValue(Integer.class.getClassLoader());
        this.checkInInstructions = source.readString();
        this.createTm = source.readString();
        this.modifyTm = source.readString();
        this.creator = source.readString();
        this.modifier = source.readString();
        // Reading needs UserInfoDTO's class loader to find its CREATOR; a null user written by
        // writeParcelable reads back as null.
        this.user = source.readParcelable(UserInfoDTO.class.getClassLoader());
        this.building = source.readString();
        this.floor = (Integer) source.readValue(Integer.class.getClassLoader());
        this.room = (Integer) source.readValue(Integer.class.getClassLoader());
        this.bed = source.readString();
        this.checkOutRemark = source.readString();
        this.checkOutApproveReason = source.readString();
    }

    /**
     * Leaves every field null, so callers must check the Integer status fields before unboxing
     * them.
     */
    public HotelEntity() {
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Every field is written here, in the order the Parcel constructor reads it. Integer fields
     * go through writeValue so a null survives the round
     * trip.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeValue(this.type);
        dest.writeValue(this.status);
        dest.writeValue(this.checkOutType);
        dest.writeValue(this.checkOutStatus);
        dest.writeString(this.checkInTm);
        dest.writeString(this.checkOutTm);
        dest.writeString(this.approver);
        dest.writeString(this.approveTm);
        dest.writeString(this.approveReason);
        dest.writeString(this.issueItems);
        dest.writeString(this.filePath);
        dest.writeString(this.remark);
        dest.writeValue(this.userId);
        dest.writeString(this.checkInInstructions);
        dest.writeString(this.createTm);
        dest.writeString(this.modifyTm);
        dest.writeString(this.creator);
        dest.writeString(this.modifier);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.building);
        dest.writeValue(this.floor);
        dest.writeValue(this.room);
        dest.writeString(this.bed);
        dest.writeString(this.checkOutRemark);
        dest.writeString(this.checkOutApproveReason);
    }

    /**
     * Android looks up this static CREATOR when unparceling; newArray supports typed array
     * creation.
     */
    public static final Creator<HotelEntity> CREATOR = new Creator<HotelEntity>() {
        public HotelEntity[] newArray(int size) {
            return new HotelEntity[size];
        }

        public HotelEntity createFromParcel(Parcel parcel) {
            return new HotelEntity(parcel);
        }
    };

    /**
     * Reads every field in writeToParcel order; a parcel with a different layout would misalign
     * every read after the first difference.
     */
    public HotelEntity(Parcel parcel) {
        super();
        this.id = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.type = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.status = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.checkOutType = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.checkOutStatus = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.checkInTm = parcel.readString();
        this.checkOutTm = parcel.readString();
        this.approver = parcel.readString();
        this.approveTm = parcel.readString();
        this.approveReason = parcel.readString();
        this.issueItems = parcel.readString();
        this.filePath = parcel.readString();
        this.remark = parcel.readString();
        this.userId = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.checkInInstructions = parcel.readString();
        this.createTm = parcel.readString();
        this.modifyTm = parcel.readString();
        this.creator = parcel.readString();
        this.modifier = parcel.readString();
        this.user = (UserInfoDTO) parcel.readParcelable(
                UserInfoDTO.class.getClassLoader());
        this.building = parcel.readString();
        this.floor = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.room = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.bed = parcel.readString();
        this.checkOutRemark = parcel.readString();
        this.checkOutApproveReason = parcel.readString();
    }
}
