/*
 * Paged statistics query that adds department, date-range, login-type and no-login filters to
 * CommonPageParam and can be passed in a Parcel. writeToParcel, readFromParcel and the Parcel
 * constructor share one fixed field order. That order also covers the inherited companyId,
 * pageNum, pageSize, userId and keyword, and the local string lists travel beside the id lists.
 * CREATOR rebuilds instances through the constructor, while readFromParcel refills an existing
 * instance.
 */
package com.lk.produce.login.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lk.produce.bean.CommonPageParam;

import java.util.ArrayList;
import java.util.List;

public class StaticsParam extends CommonPageParam implements Parcelable {
    public String localCompanyName;
    public List<Integer> deptIdList;
    public List<String> localDeptList;
    public String endTm;
    public String startTm;
    public List<Integer> loginTypeList;
    public List<String> localLoginTypeList;
    public Integer noLogin;

    public StaticsParam() {
    }

    /**
     * Leaves localDeptList, localLoginTypeList and noLogin null.
     */
    public StaticsParam(int pageNum, int pageSize, String localCompanyName, List<Integer> deptIdList, String endTm, String startTm, List<Integer> loginTypeList) {
        super(pageNum, pageSize);
        this.localCompanyName = localCompanyName;
        this.deptIdList = deptIdList;
        this.endTm = endTm;
        this.startTm = startTm;
        this.loginTypeList = loginTypeList;
    }

    public StaticsParam(int pageNum, int pageSize) {
        super(pageNum, pageSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nullable Integers go through writeValue, so null survives the round trip, while plain
        // ints use writeInt. This order is the contract both readers below consume, so a new field
        // must be added at the same position in all three methods.
        dest.writeValue(this.companyId);
        dest.writeString(this.localCompanyName);
        // writeList tags each Integer element with its type, and readList below decodes it using
        // the Integer class loader.
        dest.writeList(this.deptIdList);
        dest.writeStringList(this.localDeptList);
        dest.writeString(this.endTm);
        dest.writeString(this.startTm);
        dest.writeList(this.loginTypeList);
        dest.writeStringList(this.localLoginTypeList);
        dest.writeValue(this.noLogin);
        dest.writeInt(this.pageNum);
        dest.writeInt(this.pageSize);
        dest.writeValue(this.userId);
        dest.writeString(this.keyword);
    }

    /**
     * Follows the same sequence as the Parcel constructor. Both id lists are replaced with fresh
     * ArrayLists before reading, so entries already held are discarded rather than appended to.
     */
    public void readFromParcel(Parcel source) {
        // readValue returns Object; the cast expects an Integer or null to have been written at
        // this position.
        this.companyId = (Integer) source.readValue(Integer.class.getClassLoader());
        this.localCompanyName = source.readString();
        this.deptIdList = new ArrayList<Integer>();
        source.readList(this.deptIdList, Integer.class.getClassLoader());
        // createStringArrayList builds a new list and returns null if a null list was written.
        this.localDeptList = source.createStringArrayList();
        this.endTm = source.readString();
        this.startTm = source.readString();
        this.loginTypeList = new ArrayList<Integer>();
        source.readList(this.loginTypeList, Integer.class.getClassLoader());
        this.localLoginTypeList = source.createStringArrayList();
        this.noLogin = (Integer) source.readValue(Integer.class.getClassLoader());
        this.pageNum = source.readInt();
        this.pageSize = source.readInt();
        this.userId = (Integer) source.readValue(Integer.class.getClassLoader());
        this.keyword = source.readString();
    }

    /**
     * super() leaves the inherited fields at their defaults until the reads below overwrite them.
     */
    public StaticsParam(Parcel parcel) {
        super();
        this.companyId = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.localCompanyName = parcel.readString();
        this.deptIdList = new ArrayList<Integer>();
        parcel.readList(this.deptIdList, Integer.class.getClassLoader());
        this.localDeptList = parcel.createStringArrayList();
        this.endTm = parcel.readString();
        this.startTm = parcel.readString();
        this.loginTypeList = new ArrayList<Integer>();
        parcel.readList(this.loginTypeList, Integer.class.getClassLoader());
        this.localLoginTypeList = parcel.createStringArrayList();
        this.noLogin = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.pageNum = parcel.readInt();
        this.pageSize = parcel.readInt();
        this.userId = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.keyword = parcel.readString();
    }

    public static final Creator<StaticsParam> CREATOR = new Creator<StaticsParam>() {
        @Override
        public StaticsParam createFromParcel(Parcel source) {
            return new StaticsParam(source);
        }

        @Override
        public StaticsParam[] newArray(int size) {
            return new StaticsParam[size];
        }
    };
}
