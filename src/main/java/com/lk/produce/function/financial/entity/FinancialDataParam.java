/*
 * Query for financial chart data that can be passed between Android components as a Parcel. It
 * holds currency, type, item names, month and year axis labels, axis kinds and paging. Writing and
 * both reading paths follow one fixed order, in which xType sits between xMonths and xYears,
 * unlike the declaration order.
 */
package com.lk.produce.function.financial.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FinancialDataParam implements Parcelable {
    public Integer currency;
    public Integer financialType;
    /**
     * Lists start empty on a fresh object, but unparcelling replaces them with whatever
     * createStringArrayList returns.
     */
    public List<String> items = new ArrayList<>();
    public List<String> xMonths = new ArrayList<>();
    public List<String> xYears = new ArrayList<>();
    public int xType;
    public int yType;
    public Integer pageNum;
    public Integer pageSize;

    public FinancialDataParam() {
    }

    public FinancialDataParam(Parcel in) {
        // readValue and writeValue keep a null Integer as null, while the primitive xType and
        // yType use plain readInt.
        currency = (Integer) in.readValue(Integer.class.getClassLoader());
        financialType = (Integer) in.readValue(Integer.class.getClassLoader());
        items = in.createStringArrayList();
        xMonths = in.createStringArrayList();
        xType = in.readInt();
        xYears = in.createStringArrayList();
        yType = in.readInt();
        pageNum = (Integer) in.readValue(Integer.class.getClassLoader());
        pageSize = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<FinancialDataParam> CREATOR = new Creator<FinancialDataParam>() {
        @Override
        public FinancialDataParam createFromParcel(Parcel in) {
            return new FinancialDataParam(in);
        }

        @Override
        public FinancialDataParam[] newArray(int size) {
            return new FinancialDataParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nullable Integers go through writeValue, the lists through writeStringList and the two int
     * axis kinds through writeInt, in the order both readers expect.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(currency);
        dest.writeValue(financialType);
        dest.writeStringList(items);
        dest.writeStringList(xMonths);
        dest.writeInt(xType);
        dest.writeStringList(xYears);
        dest.writeInt(yType);
        dest.writeValue(pageNum);
        dest.writeValue(pageSize);
    }

    /**
     * Uses the same sequence as the Parcel constructor and reassigns every field of this object.
     */
    public void readFromParcel(Parcel source) {
        currency = (Integer) source.readValue(Integer.class.getClassLoader());
        financialType = (Integer) source.readValue(Integer.class.getClassLoader());
        items = source.createStringArrayList();
        xMonths = source.createStringArrayList();
        xType = source.readInt();
        xYears = source.createStringArrayList();
        yType = source.readInt();
        pageNum = (Integer) source.readValue(Integer.class.getClassLoader());
        pageSize = (Integer) source.readValue(Integer.class.getClassLoader());
    }
}
