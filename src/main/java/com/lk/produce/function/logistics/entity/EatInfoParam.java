/*
 * Query for meal records: time range, meal type and status, on top of the paging, type, userId and
 * keyword inherited from CommonPageParam. It is Parcelable so it can be put in a Bundle or Intent.
 * writeToParcel, the Parcel constructor and readFromParcel all use the same nine-value order, and
 * changing one without the others shifts every later read.
 */
package com.lk.produce.function.logistics.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lk.produce.bean.CommonPageParam;

public class EatInfoParam extends CommonPageParam implements Parcelable {
    
    public String endTm;

    public Integer mealType;

    public String startTm;

    public Integer status;



    public EatInfoParam() {
    }

    /**
     * Refills an existing instance from a parcel written by writeToParcel. The Integer fields use
     * readValue, so a null written by writeValue comes back as null, not 0.
     */
    public void readFromParcel(Parcel parcel) {
        this.endTm = parcel.readString();
        this.mealType = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.startTm = parcel.readString();
        this.status = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.type = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.pageNum = parcel.readInt();
        this.pageSize = parcel.readInt();
        this.userId = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.keyword = parcel.readString();
    }

    /**
     * Does the same as the three-argument constructor but on an existing object, so filters such
     * as startTm or status keep their values.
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
        dest.writeString(this.endTm);
        dest.writeValue(this.mealType);
        dest.writeString(this.startTm);
        dest.writeValue(this.status);
        dest.writeValue(this.type);
        dest.writeInt(this.pageNum);
        dest.writeInt(this.pageSize);
        dest.writeValue(this.userId);
        dest.writeString(this.keyword);
    }

    /**
     * Android requires this static CREATOR to rebuild the object; createFromParcel delegates to
     * the Parcel constructor.
     */
    public static final Creator<EatInfoParam> CREATOR = new Creator<EatInfoParam>() {
        public EatInfoParam[] newArray(int size) {
            return new EatInfoParam[size];
        }

        public EatInfoParam createFromParcel(Parcel parcel) {
            return new EatInfoParam(parcel);
        }
    };

    public EatInfoParam(Parcel parcel) {
        super();
        this.endTm = parcel.readString();
        this.mealType = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.startTm = parcel.readString();
        this.status = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.type = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.pageNum = parcel.readInt();
        this.pageSize = parcel.readInt();
        this.userId = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.keyword = parcel.readString();
    }

    public EatInfoParam(int pageNum, int pageSize, String keyword) {
        super(pageNum, pageSize);
        this.keyword = keyword;
    }

}
