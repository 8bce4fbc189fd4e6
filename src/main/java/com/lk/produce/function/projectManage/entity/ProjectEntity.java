/*
 * A project with id, code, status, name, description and audit fields, carried between components
 * as a Parcel. The Parcel constructor, readFromParcel and writeToParcel handle the same nine
 * scalar fields in the same order. The attached file list is not part of that sequence. CREATOR
 * builds instances from a parcel through the Parcel constructor.
 */
package com.lk.produce.function.projectManage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProjectEntity implements Parcelable {
    public Integer id;
    public String projectCode;
    public Integer status;
    public String name;
    public String description;//项目描述
    public String createTm;
    public String modifyTm;
    public String creator;
    public String modifier;

    /**
     * Not written by writeToParcel or read by the parcel methods, so an instance rebuilt from a
     * parcel has fileList null.
     */
    public List<FileListDTO> fileList;

    public ProjectEntity() {

    }

    /**
     * Reads id, projectCode, status, name, description, then the four audit strings, in exactly
     * the order writeToParcel writes them. id and status use readValue, so either may come back as
     * null.
     */
    public ProjectEntity(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        projectCode = in.readString();
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        description = in.readString();
        createTm = in.readString();
        modifyTm = in.readString();
        creator = in.readString();
        modifier = in.readString();
    }

    public static final Creator<ProjectEntity> CREATOR = new Creator<ProjectEntity>() {
        @Override
        public ProjectEntity createFromParcel(Parcel in) {
            return new ProjectEntity(in);
        }

        @Override
        public ProjectEntity[] newArray(int size) {
            return new ProjectEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Refills an existing instance with the same sequence as the Parcel constructor; fileList
     * keeps whatever value it had before.
     */
    public void readFromParcel(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        projectCode = in.readString();
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        description = in.readString();
        createTm = in.readString();
        modifyTm = in.readString();
        creator = in.readString();
        modifier = in.readString();
    }

    /**
     * Nullable Integers go through writeValue and strings through writeString; each must pair with
     * the matching read in both readers above.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(projectCode);
        dest.writeValue(status);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(createTm);
        dest.writeString(modifyTm);
        dest.writeString(creator);
        dest.writeString(modifier);
    }
}
