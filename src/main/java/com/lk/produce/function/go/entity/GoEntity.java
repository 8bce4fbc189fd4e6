/*
 * Holds one record with an id, a nullable factory type, a district name, audit timestamps, user
 * names and a count, and makes it Parcelable so Android can copy it through a Parcel.
 * writeToParcel, the Parcel constructor used by CREATOR, and readFromParcel must all handle the
 * fields in the same order. isLocalSelect is not part of the parcel.
 */
package com.lk.produce.function.go.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class GoEntity implements Parcelable {

    public int id;
    public Integer factoryType;
    public String districtName;
    public String createTm;
    public String modifyTm;
    public String creator;
    public String modifier;
    public int count;
    /**
     * Kept in memory only and never written by writeToParcel, so an instance built by CREATOR
     * starts with false, and readFromParcel leaves the current value unchanged.
     */
    public boolean isLocalSelect;

    public GoEntity(){}

    /**
     * Refills an existing object in the same order that writeToParcel uses; reading out of order
     * would shift every later field.
     */
    public void readFromParcel(Parcel src) {
        this.id = src.readInt();
        // readValue is used instead of readInt so that a null factoryType written by writeValue
        // comes back as null.
        this.factoryType = (Integer)src.readValue(Integer.class.getClassLoader());
        this.districtName = src.readString();
        this.createTm = src.readString();
        this.modifyTm = src.readString();
        this.creator = src.readString();
        this.modifier = src.readString();
        this.count = src.readInt();
    }

    @Override
    public String toString() {
        return "GoEntity{" +
                "id=" + id +
                ", factoryType=" + factoryType +
                ", districtName='" + districtName + '\'' +
                ", createTm='" + createTm + '\'' +
                ", modifyTm='" + modifyTm + '\'' +
                ", creator='" + creator + '\'' +
                ", modifier='" + modifier + '\'' +
                ", count=" + count +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeValue(this.factoryType);
        dest.writeString(this.districtName);
        dest.writeString(this.createTm);
        dest.writeString(this.modifyTm);
        dest.writeString(this.creator);
        dest.writeString(this.modifier);
        dest.writeInt(this.count);
    }

    public GoEntity(Parcel in) {
        this.id = in.readInt();
        this.factoryType = (Integer)in.readValue(Integer.class.getClassLoader());
        this.districtName = in.readString();
        this.createTm = in.readString();
        this.modifyTm = in.readString();
        this.creator = in.readString();
        this.modifier = in.readString();
        this.count = in.readInt();
    }

    public static final Parcelable.Creator<GoEntity> CREATOR = new Parcelable.Creator<GoEntity>() {
        @Override
        public GoEntity createFromParcel(Parcel source) {
            return new GoEntity(source);
        }

        @Override
        public GoEntity[] newArray(int size) {
            return new GoEntity[size];
        }
    };
}
