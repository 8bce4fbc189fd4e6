/*
 * Query filter for hotel records: status, time range, and check-out type and status, on top of the
 * paging, type, userId and keyword inherited from CommonPageParam. writeToParcel, the Parcel
 * constructor and readFromParcel keep one ten-value order, with type first and keyword last.
 */
package com.lk.produce.function.logistics.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lk.produce.bean.CommonPageParam;

public class HotelParam extends CommonPageParam implements Parcelable {

    /**已审核 类型 0待审批,1已通过,2未通过,3已撤销*/
    public Integer status;

    /**查询时间式的 起始时间*/
    public String startTm;

    /**查询时间式的 结束时间*/
    public String endTm;

    /**退房类型*/
    public Integer checkOutType;

    /** 退房状态 1已离店-通过,2未通过*/
    public Integer checkOutStatus;



    /**
     * Refills this object from a parcel written by writeToParcel. Integer filters that were null
     * before writing come back as null.
     */
    public void readFromParcel(Parcel source) {
        this.type = (Integer) source.readValue(Integer.class.getClassLoader());
        this.status = (Integer) source.readValue(Integer.class.getClassLoader());
        this.checkOutType = (Integer) source.readValue(Integer.class.getClassLoader());
        this.checkOutStatus = (Integer) source.readValue(Integer.class.getClassLoader());
        this.startTm = source.readString();
        this.endTm = source.readString();
        this.pageNum = source.readInt();
        this.pageSize = source.readInt();
        this.userId = (Integer) source.readValue(Integer.class.getClassLoader());
        this.keyword = source.readString();
    }

    /**
     * Changes only the paging and keyword and keeps the status and time filters, so the same
     * object can be reused for another page, for example setParam(2, 20, kw) after page 1.
     */
    public void setParam(int pageNum, int pageSize, String keyword) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.keyword = keyword;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.type);
        dest.writeValue(this.status);
        dest.writeValue(this.checkOutType);
        dest.writeValue(this.checkOutStatus);
        dest.writeString(this.startTm);
        dest.writeString(this.endTm);
        dest.writeInt(this.pageNum);
        dest.writeInt(this.pageSize);
        dest.writeValue(this.userId);
        dest.writeString(this.keyword);
    }

    /**
     * Required by Android to unparcel; createFromParcel defers to the Parcel constructor.
     */
    public static final Creator<HotelParam> CREATOR = new Creator<HotelParam>() {
        public HotelParam[] newArray(int size) {
            return new HotelParam[size];
        }

        public HotelParam createFromParcel(Parcel parcel) {
            return new HotelParam(parcel);
        }
    };

    public HotelParam() {
        super();
    }

    /**
     * Sets the paging through the superclass and then the keyword; every filter field here stays
     * null.
     */
    public HotelParam(int pageNum, int pageSize, String keyword) {
        super(pageNum, pageSize);
        this.keyword = keyword;
    }

    /**
     * Reads in the exact order writeToParcel writes. pageNum and pageSize use readInt, matching
     * writeInt.
     */
    public HotelParam(Parcel parcel) {
        super();
        this.type = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.status = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.checkOutType = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.checkOutStatus = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.startTm = parcel.readString();
        this.endTm = parcel.readString();
        this.pageNum = parcel.readInt();
        this.pageSize = parcel.readInt();
        this.userId = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.keyword = parcel.readString();
    }
}
