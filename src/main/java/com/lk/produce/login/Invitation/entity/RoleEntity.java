/*
 * Paged role-list response: the outer class holds paging counters and flags around a list of
 * ListDTO rows, and each row is a selectable Parcelable carrying role id, company id, name, state
 * and time fields. The outer class does not implement Parcelable, so only single rows can be
 * written to a Parcel, and ListDTO.CREATOR rebuilds them.
 */
package com.lk.produce.login.Invitation.entity;

import android.os.Parcel;

import androidx.annotation.NonNull;

import java.util.List;

public class RoleEntity {

    public int startRow;
    public int endRow;
    public int total;
    public int pages;
    public int prePage;
    public int nextPage;
    public boolean isFirstPage;
    public boolean isLastPage;
    public boolean hasPreviousPage;
    public boolean hasNextPage;
    public int navigatePages;
    public Object navigatepageNums;
    public int navigateFirstPage;
    public int navigateLastPage;
    public int pageNum;
    public int pageSize;
    public int size;

    public List<ListDTO> list;

    /**
     * Row type; it inherits the isSelected flag used for list selection.
     */
    public static class ListDTO extends BaseListEntity {

        public int roleId;
        public int companyId;
        public String roleName;
        public String roleDist;
        public int roleState;
        public String roleModule;
        public String roleTime;
        public String roleUpdateTime;


        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeInt(this.roleId);
            dest.writeInt(this.companyId);
            dest.writeString(this.roleName);
            dest.writeString(this.roleDist);
            dest.writeInt(this.roleState);
            dest.writeString(this.roleModule);
            dest.writeString(this.roleTime);
            dest.writeString(this.roleUpdateTime);
        }

        /**
         * Reads two ints, two strings, one int and three strings, mirroring writeToParcel; any
         * change to the field order must be made on both sides.
         */
        public ListDTO(Parcel in) {
            this.roleId = in.readInt();
            this.companyId = in.readInt();
            this.roleName = in.readString();
            this.roleDist = in.readString();
            this.roleState = in.readInt();
            this.roleModule = in.readString();
            this.roleTime = in.readString();
            this.roleUpdateTime = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }


        /**
         * Nested CREATOR so the Parcel machinery can rebuild rows as RoleEntity.ListDTO.
         */
        public static final Creator<ListDTO> CREATOR = new Creator<ListDTO>() {
            @Override
            public RoleEntity.ListDTO createFromParcel(Parcel source) {
                return new RoleEntity.ListDTO(source);
            }

            @Override
            public RoleEntity.ListDTO[] newArray(int size) {
                return new RoleEntity.ListDTO[size];
            }
        };
    }
}
