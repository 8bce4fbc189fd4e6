/*
 * Notice record with content, remark, file path, type, and start and end times. It is Parcelable;
 * writeToParcel, the Parcel constructor and readFromParcel use the same eleven-value order, with
 * id first and endTm last.
 */
package com.lk.produce.function.logistics.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeEntity implements Parcelable {

    public Integer id;
    /**
     * Primitive int written with writeInt, so an unset type becomes 0 rather than null.
     */
    public int type;
    public String content;
    public String remark;
    public String filePath;
    public String createTm;
    public String creator;
    public String modifyTm;
    public String modifier;
    public String startTm;
    public String endTm;

    /**
     * Refills this instance in place. The id uses readValue so a null id round-trips, while type
     * always reads back as an int.
     */
    public void readFromParcel(Parcel source) {
        this.id = (Integer) source.readValue(Integer.class.getClassLoader());
        this.type = source.readInt();
        this.content = source.readString();
        this.remark = source.readString();
        this.filePath = source.readString();
        this.createTm = source.readString();
        this.creator = source.readString();
        this.modifyTm = source.readString();
        this.modifier = source.readString();
        this.startTm = source.readString();
        this.endTm = source.readString();
    }

    public NoticeEntity() {
    }

    /**
     * 0 means no file descriptors are carried.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.content);
        dest.writeString(this.remark);
        dest.writeString(this.filePath);
        dest.writeString(this.createTm);
        dest.writeString(this.creator);
        dest.writeString(this.modifyTm);
        dest.writeString(this.modifier);
        dest.writeString(this.startTm);
        dest.writeString(this.endTm);
    }

    /**
     * Android needs this static CREATOR to unparcel; createFromParcel calls the Parcel
     * constructor.
     */
    public static final Creator<NoticeEntity> CREATOR = new Creator<NoticeEntity>() {
        public NoticeEntity[] newArray(int size) {
            return new NoticeEntity[size];
        }

        public NoticeEntity createFromParcel(Parcel parcel) {
            return new NoticeEntity(parcel);
        }
    };

    /**
     * Mirrors readFromParcel read for read; reordering either side without the other puts, for
     * example, remark text into content.
     */
    public NoticeEntity(Parcel parcel) {
        super();
        this.id = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.type = parcel.readInt();
        this.content = parcel.readString();
        this.remark = parcel.readString();
        this.filePath = parcel.readString();
        this.createTm = parcel.readString();
        this.creator = parcel.readString();
        this.modifyTm = parcel.readString();
        this.modifier = parcel.readString();
        this.startTm = parcel.readString();
        this.endTm = parcel.readString();
    }
}
