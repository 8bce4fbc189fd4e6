/*
 * Department record that extends the selectable list base and can be passed in a Parcel. The
 * Parcel constructor reads eleven fields in exactly the order writeToParcel writes them, and
 * CREATOR rebuilds instances through that constructor. The four Object-typed fields are not
 * written, so a rebuilt instance holds null in each of them.
 */
package com.lk.produce.login.Invitation.entity;

import android.os.Parcel;

import androidx.annotation.NonNull;

public class DepartmentEntity extends BaseListEntity {
    public Object modifier;
    public Object modifyTm;
    public String createTm;
    public String creator;
    public int deptId;
    public int companyId;
    public Object remark;
    public int parentId;
    public int orderNum;
    public String code;
    public int type;
    public String name;
    public Object nameEn;
    public int lookEachOther;
    public int delFlag;

    /**
     * Reads ints and strings in the same sequence writeToParcel writes them; inserting or
     * reordering a field on only one side shifts every later read and corrupts the rest of the
     * record, so both methods must change together.
     */
    public DepartmentEntity(Parcel in) {
        this.deptId = in.readInt();
        this.parentId = in.readInt();
        this.companyId = in.readInt();
        this.lookEachOther = in.readInt();
        this.type = in.readInt();
        this.name = in.readString();
        this.code = in.readString();
        this.orderNum = in.readInt();
        this.delFlag = in.readInt();
        this.createTm = in.readString();
        this.creator = in.readString();
    }


    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(this.deptId);
        dest.writeInt(this.parentId);
        dest.writeInt(this.companyId);
        dest.writeInt(this.lookEachOther);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.code);
        dest.writeInt(this.orderNum);
        dest.writeInt(this.delFlag);
        dest.writeString(this.createTm);
        dest.writeString(this.creator);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DepartmentEntity> CREATOR = new Creator<DepartmentEntity>() {
        @Override
        public DepartmentEntity createFromParcel(Parcel source) {
            return new DepartmentEntity(source);
        }

        @Override
        public DepartmentEntity[] newArray(int size) {
            return new DepartmentEntity[size];
        }
    };
}
