/*
 * A project record with its project and file codes, text, push status and audit fields, plus a
 * list of files and a list of linked users. The whole record, including both lists, can travel as
 * a Parcel. Each list is written with writeTypedList and rebuilt with createTypedArrayList using
 * the element type's CREATOR. The scalar fields come first, then fileList and then userList. The
 * Parcel constructor and readFromParcel must follow writeToParcel in that exact order, and the
 * nested UserListDTO follows the same pattern for its own fields.
 */
package com.lk.produce.function.projectManage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProjectRecordEntity implements Parcelable {


    /**
     * Boxed, so it may be null; writeValue keeps that null through a parcel.
     */
    public Integer id;
    public String projectCode; // 项目唯一编号
    public String fileCode; // 文件编号
    public String name;
    public String description;
    public String createTm;
    public String modifyTm;
    public String creator;
    /**
     * A separate field from modifyTm; both are parceled, modifyTm after createTm and modofyTm
     * after creator.
     */
    public String modofyTm;
    public String projectUserId; // 项目人员信息
    public Integer pushStatus; // 发布项目记录状态

    /**
     * Rebuilt from a parcel through UserListDTO.CREATOR; a list written as null comes back as null
     * instead of empty.
     */
    public List<UserListDTO> userList;  // 关联用户信息
    public List<FileListDTO> fileList;

    public ProjectRecordEntity() {
    }

    /**
     * projectUserId and pushStatus are read right after description, ahead of the time fields,
     * because writeToParcel writes them there rather than in declaration order.
     */
    public ProjectRecordEntity(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        projectCode = in.readString();
        fileCode = in.readString();
        name = in.readString();
        description = in.readString();
        projectUserId = in.readString();
        pushStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        createTm = in.readString();
        modifyTm = in.readString();
        creator = in.readString();
        modofyTm = in.readString();
        // fileList is read before userList, matching the write order; swapping them would decode
        // file data as user data.
        fileList = in.createTypedArrayList(FileListDTO.CREATOR);
        userList = in.createTypedArrayList(UserListDTO.CREATOR);
    }

    /**
     * Rebuilds records, including both lists, through the Parcel constructor.
     */
    public static final Creator<ProjectRecordEntity> CREATOR = new Creator<ProjectRecordEntity>() {
        @Override
        public ProjectRecordEntity createFromParcel(Parcel in) {
            return new ProjectRecordEntity(in);
        }

        @Override
        public ProjectRecordEntity[] newArray(int size) {
            return new ProjectRecordEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same sequence as the Parcel constructor; this replaces both lists with new lists built from
     * the parcel.
     */
    public void readFromParcel(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        projectCode = in.readString();
        fileCode = in.readString();
        name = in.readString();
        description = in.readString();
        projectUserId = in.readString();
        pushStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        createTm = in.readString();
        modifyTm = in.readString();
        creator = in.readString();
        modofyTm = in.readString();
        fileList = in.createTypedArrayList(FileListDTO.CREATOR);
        userList = in.createTypedArrayList(UserListDTO.CREATOR);
    }

    /**
     * Sequence: id, projectCode, fileCode, name, description, projectUserId, pushStatus, createTm,
     * modifyTm, creator, modofyTm, fileList, userList; both readers depend on it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(projectCode);
        dest.writeString(fileCode);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(projectUserId);
        dest.writeValue(pushStatus);
        dest.writeString(createTm);
        dest.writeString(modifyTm);
        dest.writeString(creator);
        dest.writeString(modofyTm);
        // writeTypedList writes a length and then each element's own writeToParcel output, or a
        // null marker when the list is null.
        dest.writeTypedList(fileList);
        dest.writeTypedList(userList);
    }

    /**
     * One user linked to a record, parceled on its own so it can be an element of userList.
     */
    public static class UserListDTO implements Parcelable {

        public Integer id;
        public String projectCode;
        public Integer userId;
        public String name;
        public String username;
        public Integer status;
        public Integer validate;
        public String msgStartTm;
        public String createTm;
        public String modifyTm;
        public String creator;
        public String modifier;

        public UserListDTO() {
        }

        /**
         * Reads the twelve fields in declaration order, the same order writeToParcel uses; the
         * three Integers may come back null.
         */
        public UserListDTO(Parcel in) {
            id = (Integer) in.readValue(Integer.class.getClassLoader());
            projectCode = in.readString();
            userId = (Integer) in.readValue(Integer.class.getClassLoader());
            name = in.readString();
            username = in.readString();
            status = (Integer) in.readValue(Integer.class.getClassLoader());
            validate = (Integer) in.readValue(Integer.class.getClassLoader());
            msgStartTm = in.readString();
            createTm = in.readString();
            modifyTm = in.readString();
            creator = in.readString();
            modifier = in.readString();
        }

        /**
         * Used by createTypedArrayList in the enclosing class to rebuild each element of userList.
         */
        public static final Creator<UserListDTO> CREATOR = new Creator<UserListDTO>() {
            @Override
            public UserListDTO createFromParcel(Parcel in) {
                return new UserListDTO(in);
            }

            @Override
            public UserListDTO[] newArray(int size) {
                return new UserListDTO[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Refills this instance with the same twelve-field sequence as the Parcel constructor.
         */
        public void readFromParcel(Parcel in) {
            id = (Integer) in.readValue(Integer.class.getClassLoader());
            projectCode = in.readString();
            userId = (Integer) in.readValue(Integer.class.getClassLoader());
            name = in.readString();
            username = in.readString();
            status = (Integer) in.readValue(Integer.class.getClassLoader());
            validate = (Integer) in.readValue(Integer.class.getClassLoader());
            msgStartTm = in.readString();
            createTm = in.readString();
            modifyTm = in.readString();
            creator = in.readString();
            modifier = in.readString();
        }

        /**
         * Each element's output is placed inside the enclosing record's parcel, so its length must
         * match what the reader consumes; otherwise every value after the list would shift.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(id);
            dest.writeString(projectCode);
            dest.writeValue(userId);
            dest.writeString(name);
            dest.writeString(username);
            dest.writeValue(status);
            dest.writeValue(validate);
            dest.writeString(msgStartTm);
            dest.writeString(createTm);
            dest.writeString(modifyTm);
            dest.writeString(creator);
            dest.writeString(modifier);
        }
    }
}
