/*
 * Camera module record that a wheel picker can display by its name and that can be passed between
 * components as a Parcelable. The two int fields are parcelled first and the seven strings after
 * them; the Parcel constructor and readFromParcel both read that same sequence.
 */
package com.lk.produce.function.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.gzuliyujiang.wheelview.contract.TextProvider;

public class CameraModuleResp implements TextProvider, Parcelable {
    public String code;
    public String name;
    public String remark;
    public int id;
    /**
     * Links this module to its parent module by id.
     */
    public int parentId;
    public String createTm;
    public String creator;
    public String modifyTm;
    public String modifier;

    public CameraModuleResp() {
    }

    /**
     * The wheel view shows the text returned here, so each module appears under its name; a null
     * name gives null text.
     */
    @Override
    public String provideText() {
        return name;
    }

    /**
     * Fills an existing instance in the same order that writeToParcel uses: id, parentId, then
     * code, name, remark and the four audit strings.
     */
    public void readFromParcel(Parcel source) {
        id = source.readInt();
        parentId = source.readInt();
        code = source.readString();
        name = source.readString();
        remark = source.readString();
        createTm = source.readString();
        creator = source.readString();
        modifyTm = source.readString();
        modifier = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the parcel layout. Any new field must go into this method, into readFromParcel
     * and into the Parcel constructor at the same position, or the fields after it will be read
     * into the wrong members.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(parentId);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(remark);
        dest.writeString(createTm);
        dest.writeString(creator);
        dest.writeString(modifyTm);
        dest.writeString(modifier);
    }

    /**
     * Used by CREATOR; its read sequence must match writeToParcel exactly.
     */
    public CameraModuleResp(Parcel in) {
        this.id = in.readInt();
        this.parentId = in.readInt();
        this.code = in.readString();
        this.name = in.readString();
        this.remark = in.readString();
        this.createTm = in.readString();
        this.creator = in.readString();
        this.modifyTm = in.readString();
        this.modifier = in.readString();
    }

    /**
     * Lets Parcel and Intent extras recreate CameraModuleResp objects and arrays.
     */
    public static final Creator<CameraModuleResp> CREATOR = new Creator<CameraModuleResp>() {
        @Override
        public CameraModuleResp createFromParcel(Parcel source) {
            return new CameraModuleResp(source);
        }

        @Override
        public CameraModuleResp[] newArray(int size) {
            return new CameraModuleResp[size];
        }
    };
}
