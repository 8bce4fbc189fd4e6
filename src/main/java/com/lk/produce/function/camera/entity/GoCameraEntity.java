/*
 * One page of camera list results: a total count and the rows on this page. Each row extends
 * BaseCameraListEntity, so its id is inherited and its parcel code calls the base class first,
 * which writes and reads that id before the row's own fields.
 */
package com.lk.produce.function.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GoCameraEntity {
    /**
     * Count reported with the list; it is kept apart from data, so it need not equal data.size().
     */
    public int total;
    public List<DataDTO> data;

    /**
     * Inherits id from BaseCameraListEntity, and its parcel layout is the base id followed by the
     * fields below.
     */
    public static class DataDTO extends BaseCameraListEntity {
        public int hkType;
        public String hkId;
        public int deptId;
        public int ballCamera;
        public String hkTitle;
        public String hkLabel;
        public String hkIp;
        /**
         * Stored as a String here, while camera.entity.DataDTO holds the same field as Object.
         */
        public String hkPort;
        public String account;
        public String pwd;
        public String channel;
        public int status;
        public String hkGrade;
        public String createTm;
        public String creator;
        public String modifyTm;
        public String modifier;

        public DataDTO() {
        }

        /**
         * Calls the base method first so the id is consumed before hkType; without that call every
         * later field would be read one slot too early.
         */
        @Override
        public void readFromParcel(Parcel source) {
            super.readFromParcel(source);
            hkType = source.readInt();
            hkId = source.readString();
            deptId = source.readInt();
            ballCamera = source.readInt();
            hkTitle = source.readString();
            hkLabel = source.readString();
            hkIp = source.readString();
            hkPort = source.readString();
            account = source.readString();
            pwd = source.readString();
            channel = source.readString();
            status = source.readInt();
            hkGrade = source.readString();
            createTm = source.readString();
            creator = source.readString();
            modifyTm = source.readString();
            modifier = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * super.writeToParcel writes the id first, so the read paths must also start with the base
         * class. The order after it is hkType, hkId, deptId, ballCamera, title, label, ip, port,
         * account, pwd, channel, status, grade and the audit strings.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(hkType);
            dest.writeString(hkId);
            dest.writeInt(deptId);
            dest.writeInt(ballCamera);
            dest.writeString(hkTitle);
            dest.writeString(hkLabel);
            dest.writeString(hkIp);
            dest.writeString(hkPort);
            dest.writeString(account);
            dest.writeString(pwd);
            dest.writeString(channel);
            dest.writeInt(status);
            dest.writeString(hkGrade);
            dest.writeString(createTm);
            dest.writeString(creator);
            dest.writeString(modifyTm);
            dest.writeString(modifier);
        }

        /**
         * super(in) reads the id before the fields below, matching the write order.
         */
        public DataDTO(Parcel in) {
            super(in);
            this.hkType = in.readInt();
            this.hkId = in.readString();
            this.deptId = in.readInt();
            this.ballCamera = in.readInt();
            this.hkTitle = in.readString();
            this.hkLabel = in.readString();
            this.hkIp = in.readString();
            this.hkPort = in.readString();
            this.account = in.readString();
            this.pwd = in.readString();
            this.channel = in.readString();
            this.status = in.readInt();
            this.hkGrade = in.readString();
            this.createTm = in.readString();
            this.creator = in.readString();
            this.modifyTm = in.readString();
            this.modifier = in.readString();
        }

        /**
         * Hides the base CREATOR so that parcels of this type come back as DataDTO rather than as
         * the base entity.
         */
        public static final Creator<DataDTO> CREATOR = new Creator<DataDTO>() {
            @Override
            public DataDTO createFromParcel(Parcel source) {
                return new DataDTO(source);
            }

            @Override
            public DataDTO[] newArray(int size) {
                return new DataDTO[size];
            }
        };
    }
}
