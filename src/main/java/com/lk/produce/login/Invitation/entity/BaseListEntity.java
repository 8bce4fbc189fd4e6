/*
 * Parcelable base for list items that carries only a selection flag. writeToParcel stores it as
 * one byte and the Parcel constructor, called by CREATOR, reads it back, so subclasses shown in
 * selectable lists inherit isSelected.
 */
package com.lk.produce.login.Invitation.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class BaseListEntity implements Parcelable {
    public boolean isSelected;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // True is written as 1 and false as 0; the Parcel constructor treats any nonzero byte as
        // true.
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    public BaseListEntity() {
    }

    public BaseListEntity(Parcel in) {
        this.isSelected = in.readByte() != 0;
    }

    public static final Creator<BaseListEntity> CREATOR = new Creator<BaseListEntity>() {
        @Override
        public BaseListEntity createFromParcel(Parcel source) {
            return new BaseListEntity(source);
        }

        @Override
        public BaseListEntity[] newArray(int size) {
            return new BaseListEntity[size];
        }
    };
}
