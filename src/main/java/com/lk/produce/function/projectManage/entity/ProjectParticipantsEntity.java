/*
 * A project participant: BaseProjectPerson data plus project code, name, status, validity and time
 * fields. Parceling calls the BaseProjectPerson methods first and then appends this class's block.
 * That block also repeats some inherited fields: modifier, localIsSelect, type, userId and id. The
 * Parcel constructor and readFromParcel read the block back in write order, so each repeated
 * inherited field is overwritten with the value it already had.
 */
package com.lk.produce.function.projectManage.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ProjectParticipantsEntity extends BaseProjectPerson{
    public String projectCode;
    public String name;
    public Integer status;
    public Integer validate;
    public String msgStartTm;
    public String createTm;
    public String modifyTm;
    /**
     * Marked transient, yet the parcel methods below still write and read it explicitly.
     */
    public transient String creator;

    /**
     * Goes through the no-argument BaseProjectPerson constructor and then assigns type directly.
     */
    public ProjectParticipantsEntity(int type) {
        this.type = type;
    }

    /**
     * super(in) reads the parent portion and the BaseProjectPerson sequence; the reads below take
     * this class's appended block in the order writeToParcel wrote it.
     */
    public ProjectParticipantsEntity(Parcel in) {
        super(in);
        projectCode = in.readString();
        name = in.readString();
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        validate = (Integer) in.readValue(Integer.class.getClassLoader());
        msgStartTm = in.readString();
        createTm = in.readString();
        modifyTm = in.readString();
        creator = in.readString();
        modifier = in.readString();
        // These four inherited fields, like modifier above, are a second copy of values the
        // superclass already read; they are needed to keep the stream aligned.
        localIsSelect = in.readByte() != 0;
        type = in.readInt();
        userId = (Integer) in.readValue(Integer.class.getClassLoader());
        id = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<ProjectParticipantsEntity> CREATOR = new Parcelable.Creator<ProjectParticipantsEntity>() {
        @Override
        public ProjectParticipantsEntity createFromParcel(Parcel in) {
            return new ProjectParticipantsEntity(in);
        }

        @Override
        public ProjectParticipantsEntity[] newArray(int size) {
            return new ProjectParticipantsEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        projectCode = in.readString();
        name = in.readString();
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        validate = (Integer) in.readValue(Integer.class.getClassLoader());
        msgStartTm = in.readString();
        createTm = in.readString();
        modifyTm = in.readString();
        creator = in.readString();
        modifier = in.readString();
        localIsSelect = in.readByte() != 0;
        type = in.readInt();
        userId = (Integer) in.readValue(Integer.class.getClassLoader());
        id = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Order after the superclass data: the seven own fields, then modifier, localIsSelect as a
     * byte, type, userId and id; both readers depend on this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(projectCode);
        dest.writeString(name);
        dest.writeValue(status);
        dest.writeValue(validate);
        dest.writeString(msgStartTm);
        dest.writeString(createTm);
        dest.writeString(modifyTm);
        dest.writeString(creator);
        dest.writeString(modifier);
        dest.writeByte((byte) (localIsSelect ? 1 : 0));
        dest.writeInt(type);
        dest.writeValue(userId);
        dest.writeValue(id);
    }
}
