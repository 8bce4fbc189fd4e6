/*
 * A file entry with id, code, name, value and audit fields that can cross component boundaries as
 * a Parcel. Both the Parcel constructor and readFromParcel read the fields in the order
 * writeToParcel writes them, and this order is not the declaration order. CREATOR rebuilds
 * instances through the Parcel constructor. ProjectEntity holds a list of these, and
 * ProjectRecordEntity parcels such a list.
 */
package com.lk.produce.function.projectManage.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FileListDTO implements Parcelable {

    public Integer id;
    public String createTm;
    public String creator;
    public String modifyTm;
    public String modifier;
    public String fileCode;   // 文件唯一编号
    public String fileName;
    public String fileValue;

    public FileListDTO() {
    }

    /**
     * The read order is id, fileCode, fileName, fileValue, createTm, modifyTm, creator, modifier;
     * it must match writeToParcel exactly.
     */
    public FileListDTO(Parcel in) {
        // id is written with writeValue, so a null id survives the round trip as null.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        fileCode = in.readString();
        fileName = in.readString();
        fileValue = in.readString();
        createTm = in.readString();
        modifyTm = in.readString();
        creator = in.readString();
        modifier = in.readString();
    }

    public static final Creator<FileListDTO> CREATOR = new Creator<FileListDTO>() {
        @Override
        public FileListDTO createFromParcel(Parcel in) {
            return new FileListDTO(in);
        }

        @Override
        public FileListDTO[] newArray(int size) {
            return new FileListDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Refills this instance using the same order as the Parcel constructor; any field added to one
     * of the three parcel methods must be added to all of them.
     */
    public void readFromParcel(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        fileCode = in.readString();
        fileName = in.readString();
        fileValue = in.readString();
        createTm = in.readString();
        modifyTm = in.readString();
        creator = in.readString();
        modifier = in.readString();
    }

    /**
     * Strings go through writeString, which accepts null, so unset text fields come back as null
     * rather than empty.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(fileCode);
        dest.writeString(fileName);
        dest.writeString(fileValue);
        dest.writeString(createTm);
        dest.writeString(modifyTm);
        dest.writeString(creator);
        dest.writeString(modifier);
    }
}
