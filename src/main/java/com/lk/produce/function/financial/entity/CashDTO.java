/*
 * Carries one cash-fund record between Android components by flattening its text fields and
 * decimal amounts into a Parcel and rebuilding it from one. The Parcel constructor, readFromParcel
 * and writeToParcel must all use the same field order. That order starts companyName, fundDate,
 * abstractStr and differs from the declaration order. CREATOR sends unparcelling through the
 * Parcel constructor.
 */
package com.lk.produce.function.financial.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class CashDTO implements Parcelable {
    public String abstractStr;
    public String classificationItem;
    public String companyName;
    public BigDecimal currentDateBalance;
    public BigDecimal currentDateBeginBalance;
    public BigDecimal currentDateEndBalance;
    public BigDecimal currentMonthBalance;
    public String createTm;
    public String creator;
    public BigDecimal expenditure;
    public String expenseDepartment;
    public String fundDate;
    public BigDecimal income;
    public String modifier;
    public String modifyTm;

    public CashDTO() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data carries no field
     * names, so swapping two reads would silently put, for example, the income amount into
     * expenditure.
     */
    public CashDTO(Parcel in) {
        companyName = in.readString();
        fundDate = in.readString();
        abstractStr = in.readString();
        // BigDecimal is not a Parcel primitive, so each amount travels through Java serialization
        // and is cast back here.
        currentDateBeginBalance = (BigDecimal) in.readSerializable();
        income = (BigDecimal) in.readSerializable();
        expenditure = (BigDecimal) in.readSerializable();
        currentDateEndBalance =(BigDecimal) in.readSerializable();
        currentDateBalance = (BigDecimal) in.readSerializable();
        currentMonthBalance = (BigDecimal) in.readSerializable();
        expenseDepartment = in.readString();
        classificationItem = in.readString();
        createTm = in.readString();
        creator = in.readString();
        modifyTm = in.readString();
        modifier = in.readString();
    }

    /**
     * Lets Android rebuild single instances and typed arrays from a Parcel; both methods delegate
     * to the constructors.
     */
    public static final Creator<CashDTO> CREATOR = new Creator<CashDTO>() {
        @Override
        public CashDTO createFromParcel(Parcel in) {
            return new CashDTO(in);
        }

        @Override
        public CashDTO[] newArray(int size) {
            return new CashDTO[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes three strings, then six serialized amounts, then six strings. A new field must go at
     * the same position here, in the Parcel constructor and in readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(companyName);
        dest.writeString(fundDate);
        dest.writeString(abstractStr);
        dest.writeSerializable(currentDateBeginBalance);
        dest.writeSerializable(income);
        dest.writeSerializable(expenditure);
        dest.writeSerializable(currentDateEndBalance);
        dest.writeSerializable(currentDateBalance);
        dest.writeSerializable(currentMonthBalance);
        dest.writeString(expenseDepartment);
        dest.writeString(classificationItem);
        dest.writeString(createTm);
        dest.writeString(creator);
        dest.writeString(modifyTm);
        dest.writeString(modifier);
    }

    /**
     * Refills this existing object from a Parcel in the same sequence as the Parcel constructor,
     * overwriting all fifteen fields.
     */
    public void readFromParcel(Parcel source) {
        companyName = source.readString();
        fundDate = source.readString();
        abstractStr = source.readString();
        currentDateBeginBalance = (BigDecimal) source.readSerializable();
        income = (BigDecimal) source.readSerializable();
        expenditure = (BigDecimal) source.readSerializable();
        currentDateEndBalance =(BigDecimal) source.readSerializable();
        currentDateBalance = (BigDecimal) source.readSerializable();
        currentMonthBalance = (BigDecimal) source.readSerializable();
        expenseDepartment = source.readString();
        classificationItem = source.readString();
        createTm = source.readString();
        creator = source.readString();
        modifyTm = source.readString();
        modifier = source.readString();
    }
}
