/*
 * Parcelable base for camera list rows that carries only an id. GoCameraEntity.DataDTO writes that
 * id first through super.writeToParcel and reads it back first through super(in) or
 * super.readFromParcel, so the id leads each subclass parcel.
 */
package com.lk.produce.function.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseCameraListEntity implements Parcelable {
    public int id;

    public BaseCameraListEntity() {
    }

    /**
     * Reads the single int that writeToParcel writes; call it only on a parcel positioned at this
     * entity's data.
     */
    public void readFromParcel(Parcel source) {
        id = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
    }

    /**
     * Used by CREATOR and by subclass constructors; it must read exactly what writeToParcel wrote,
     * in the same order.
     */
    public BaseCameraListEntity(Parcel in) {
        this.id = in.readInt();
    }

    /**
     * Builds only base instances; a subclass needs its own CREATOR to come back as the subclass.
     */
    public static final Creator<BaseCameraListEntity> CREATOR = new Creator<BaseCameraListEntity>() {
        @Override
        public BaseCameraListEntity createFromParcel(Parcel source) {
            return new BaseCameraListEntity(source);
        }

        @Override
        public BaseCameraListEntity[] newArray(int size) {
            return new BaseCameraListEntity[size];
        }
    };
}
