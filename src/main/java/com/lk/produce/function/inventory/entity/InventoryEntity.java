/*
 * Holds one product row (name, description, category, price, counts, remark and audit fields) and
 * makes it Parcelable so Android can copy it through a Parcel. writeToParcel writes the fields in
 * one fixed order, and both the Parcel constructor used by CREATOR and readFromParcel read them
 * back in that same order. Any new field must go into all three methods at the same position.
 */
package com.lk.produce.function.inventory.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class InventoryEntity implements Parcelable {

    public Integer id;
    public String productName;
    public String productDesc;
    public String catgoryName;
    /**
     * BigDecimal has no Parcel primitive, so it is sent with writeSerializable and
     * readSerializable, and a null price stays null.
     */
    public BigDecimal price;
    /**
     * Plain int written with writeInt, so it can never be null, unlike productCount, which goes
     * through writeValue.
     */
    public int count;
    public String remark;
    public String createTm;
    public String creator;
    public String modifyTm;
    public String modifier;
    public Integer productCount;
    public Integer productId;

    public InventoryEntity() {
    }

    /**
     * Refills an existing instance and duplicates the Parcel constructor step for step, so the two
     * must be changed together.
     */
    public void readFromParcel(Parcel src) {
        this.id = (Integer) src.readValue(Integer.class.getClassLoader());
        this.productName = src.readString();
        this.productDesc = src.readString();
        this.catgoryName = src.readString();
        this.price = (BigDecimal) src.readSerializable();
        this.count = src.readInt();
        this.remark = src.readString();
        this.createTm = src.readString();
        this.creator = src.readString();
        this.modifyTm = src.readString();
        this.modifier = src.readString();
        this.productCount = (Integer) src.readValue(Integer.class.getClassLoader());
        this.productId = (Integer) src.readValue(Integer.class.getClassLoader());
    }

    public InventoryEntity(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.productName = in.readString();
        this.productDesc = in.readString();
        this.catgoryName = in.readString();
        this.price = (BigDecimal) in.readSerializable();
        this.count = in.readInt();
        this.remark = in.readString();
        this.createTm = in.readString();
        this.creator = in.readString();
        this.modifyTm = in.readString();
        this.modifier = in.readString();
        this.productCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.productId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boxed Integer fields use writeValue and readValue so that null survives the round
        // trip; readValue needs Integer's class loader as its argument.
        dest.writeValue(this.id);
        dest.writeString(this.productName);
        dest.writeString(this.productDesc);
        dest.writeString(this.catgoryName);
        dest.writeSerializable(this.price);
        dest.writeInt(this.count);
        dest.writeString(this.remark);
        dest.writeString(this.createTm);
        dest.writeString(this.creator);
        dest.writeString(this.modifyTm);
        dest.writeString(this.modifier);
        dest.writeValue(this.productCount);
        dest.writeValue(this.productId);
    }

    public static final Parcelable.Creator<InventoryEntity> CREATOR = new Parcelable.Creator<InventoryEntity>() {
        @Override
        public InventoryEntity createFromParcel(Parcel source) {
            return new InventoryEntity(source);
        }

        @Override
        public InventoryEntity[] newArray(int size) {
            return new InventoryEntity[size];
        }
    };
}
