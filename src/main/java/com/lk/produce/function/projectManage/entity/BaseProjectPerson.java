/*
 * A user record with an added nullable id that can be passed between Android components as a
 * Parcel. The parent UserInfoDTO writes and reads its own portion first. This class then appends a
 * fixed sequence of inherited fields and its own id. The Parcel constructor and readFromParcel
 * read that sequence in exactly the order writeToParcel writes it, so all three must change
 * together. CREATOR rebuilds instances, and arrays of them, through the Parcel constructor.
 */
package com.lk.produce.function.projectManage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lk.produce.bean.UserInfoDTO;

public class BaseProjectPerson extends UserInfoDTO {

    /**
     * Boxed Integer, so it may be null; writeValue and readValue carry that null through a parcel
     * instead of turning it into 0.
     */
    public Integer id;

    /**
     * Leaves every field at its default; used when an instance is filled in field by field.
     */
    public BaseProjectPerson() {
    }

    /**
     * Forwards the type to the parent constructor and sets nothing else.
     */
    public BaseProjectPerson(int type) {
        super(type);
    }

    /**
     * super(in) consumes the parent's portion first; the reads below must then follow
     * writeToParcel value for value, because reading one field out of place shifts every field
     * after it.
     */
    public BaseProjectPerson(Parcel in) {
        super(in);
        // A boolean travels as one byte, 1 for true and 0 for false, so any non-zero byte reads
        // back as true.
        localIsSelect = in.readByte() != 0;
        type = in.readInt();
        // readValue restores a type-tagged value, so a null written by writeValue comes back as
        // null; the cast expects an Integer in that position.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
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
     * Parcelable lookup point that rebuilds this exact class through the Parcel constructor;
     * newArray only allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<BaseProjectPerson> CREATOR = new Parcelable.Creator<BaseProjectPerson>() {
        @Override
        public BaseProjectPerson createFromParcel(Parcel in) {
            return new BaseProjectPerson(in);
        }

        @Override
        public BaseProjectPerson[] newArray(int size) {
            return new BaseProjectPerson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Refills an existing instance with the same sequence the Parcel constructor reads, starting
     * with the parent's portion, so it must stay in step with writeToParcel.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        localIsSelect = in.readByte() != 0;
        type = in.readInt();
        id = (Integer) in.readValue(Integer.class.getClassLoader());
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
     * Writes the parent's portion, then this sequence. Each field has to be written with the
     * method its reader uses: writeValue pairs with readValue, writeString with readString, and
     * writeInt with readInt.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (localIsSelect ? 1 : 0));
        dest.writeInt(type);
        dest.writeValue(id);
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
