/*
 * A BaseProjectPerson subtype with no fields of its own but its own Parcelable CREATOR, so
 * parceled values come back as SelectPersonEntity. Its parcel methods call the BaseProjectPerson
 * versions first and then repeat the same field sequence, so each parcel holds that sequence
 * twice. The Parcel constructor and readFromParcel read both copies in write order, and the second
 * read overwrites each field with the value it already had.
 */
package com.lk.produce.function.projectManage.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectPersonEntity extends BaseProjectPerson {

    /**
     * Leaves all fields at their defaults.
     */
    public SelectPersonEntity() {
    }

    /**
     * Passes the type through BaseProjectPerson to its parent.
     */
    public SelectPersonEntity(int type) {
        super(type);
    }

    /**
     * super(in) has already read the parent portion and the first copy of the sequence; the lines
     * below read the second copy that writeToParcel appends. Removing either the write or the read
     * of this copy would misalign the stream.
     */
    public SelectPersonEntity(Parcel in) {
        super(in);
        // One byte holds the flag: non-zero reads back as true.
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
     * Rebuilds SelectPersonEntity instances, and arrays of nulls of the given size, through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<SelectPersonEntity> CREATOR = new Parcelable.Creator<SelectPersonEntity>() {
        @Override
        public SelectPersonEntity createFromParcel(Parcel in) {
            return new SelectPersonEntity(in);
        }

        @Override
        public SelectPersonEntity[] newArray(int size) {
            return new SelectPersonEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * super.readFromParcel reads the parent portion and the first copy; the reads below take the
     * second copy, so the same sequence as the Parcel constructor applies.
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
     * super.writeToParcel emits the parent portion and the first copy; the writes below emit the
     * second copy in the identical order, which both readers expect.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Stored as 1 or 0 so it can be read back with readByte.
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
