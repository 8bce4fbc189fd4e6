/*
 * User record that moves through three paths: JSON through Gson (per the SerializedName
 * annotation), Parcelable and Serializable. List code reads it through getContent and getItemType.
 * The Parcel constructor and readFromParcel read fields in exactly the order writeToParcel writes
 * them. type and localIsSelect are never written to a Parcel, so after a round trip type is 0 and
 * localIsSelect is false. Java serialization does keep both fields, since neither is transient.
 */
package com.lk.produce.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import content.ContentHolder;

import app.item.ItemTyped;

public class UserInfoDTO implements Parcelable, Serializable, ContentHolder, ItemTyped {
    public Integer userId;
    public String userName;
    public String companyName;
    public String departMent;
    public String position;
    public String userEmail;
    public String userPassword;
    public String bakField;
    public String password;
    public String userNumber;
    public Integer needClock;
    public String userTel;
    public Integer userRegister;
    public Integer updatePassword;
    public Integer userState;
    public String portraitUrl;
    public String userTime;
    public String modifier;
    public String userUpdateTime;
    public Integer sex;
    /**
     * Gson fills creatorr from the JSON key creator, not from the field's own name.
     */
    @SerializedName("creator")
    public String creatorr;
    /**
     * Row type returned by getItemType; the int constructor sets it, and otherwise it is 0.
     */
    public int type;
    public boolean localIsSelect;

    public UserInfoDTO() {
    }

    public UserInfoDTO(int type) {
        this.type = type;
    }

    @Override
    public String getContent() {
        return userName;
    }

    @Override
    public int getItemType() {
        return type;
    }

    /**
     * Refills an existing object with the same reads, in the same order, as the Parcel
     * constructor. Any change to writeToParcel must be made in both readers. readValue returns
     * null where null was written, so the nullable Integer fields keep their nulls.
     */
    public void readFromParcel(Parcel in) {
        userId = (Integer) in.readValue(Integer.class.getClassLoader());
        userName = in.readString();
        companyName = in.readString();
        departMent = in.readString();
        position = in.readString();
        userEmail = in.readString();
        userPassword = in.readString();
        bakField = in.readString();
        password = in.readString();
        userNumber = in.readString();
        needClock = (Integer) in.readValue(Integer.class.getClassLoader());
        userTel = in.readString();
        userRegister = (Integer) in.readValue(Integer.class.getClassLoader());
        updatePassword = (Integer) in.readValue(Integer.class.getClassLoader());
        userState = (Integer) in.readValue(Integer.class.getClassLoader());
        portraitUrl = in.readString();
        userTime = in.readString();
        modifier = in.readString();
        userUpdateTime = in.readString();
        sex = (Integer) in.readValue(Integer.class.getClassLoader());
        creatorr = in.readString();
    }

    /**
     * Used by CREATOR and must stay in step with writeToParcel. For example, if userName moved
     * after companyName in only one of them, each field would receive the other's value.
     */
    public UserInfoDTO(Parcel in) {
        userId = (Integer) in.readValue(Integer.class.getClassLoader());
        userName = in.readString();
        companyName = in.readString();
        departMent = in.readString();
        position = in.readString();
        userEmail = in.readString();
        userPassword = in.readString();
        bakField = in.readString();
        password = in.readString();
        userNumber = in.readString();
        needClock = (Integer) in.readValue(Integer.class.getClassLoader());
        userTel = in.readString();
        userRegister = (Integer) in.readValue(Integer.class.getClassLoader());
        updatePassword = (Integer) in.readValue(Integer.class.getClassLoader());
        userState = (Integer) in.readValue(Integer.class.getClassLoader());
        portraitUrl = in.readString();
        userTime = in.readString();
        modifier = in.readString();
        userUpdateTime = in.readString();
        sex = (Integer) in.readValue(Integer.class.getClassLoader());
        creatorr = in.readString();

    }

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<UserInfoDTO> CREATOR = new Creator<UserInfoDTO>() {
        @Override
        public UserInfoDTO createFromParcel(Parcel in) {
            return new UserInfoDTO(in);
        }

        @Override
        public UserInfoDTO[] newArray(int size) {
            return new UserInfoDTO[size];
        }
    };

    /**
     * Returning 0 means no special objects such as file descriptors are included.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Integers go through writeValue, which stores a type tag so null is kept. Strings go
        // through writeString, which also accepts null.
        dest.writeValue(userId);
        dest.writeString(userName);
        dest.writeString(companyName);
        dest.writeString(departMent);
        dest.writeString(position);
        dest.writeString(userEmail);
        dest.writeString(userPassword);
        dest.writeString(bakField);
        dest.writeString(password);
        dest.writeString(userNumber);
        dest.writeValue(needClock);
        dest.writeString(userTel);
        dest.writeValue(userRegister);
        dest.writeValue(updatePassword);
        dest.writeValue(userState);
        dest.writeString(portraitUrl);
        dest.writeString(userTime);
        dest.writeString(modifier);
        dest.writeString(userUpdateTime);
        dest.writeValue(sex);
        dest.writeString(creatorr);
    }


}
