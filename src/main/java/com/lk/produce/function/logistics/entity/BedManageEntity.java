/*
 * Describes one room (floor id, room number, capacity and audit fields) together with its
 * building, its floor and the beds in it, and makes the whole graph Parcelable. The building and
 * floor are written as nested Parcelables and the beds as a list of DormBedListDTO, so their own
 * writeToParcel and CREATOR code in BuildDataDTO runs inside this one. writeToParcel, the Parcel
 * constructor and readFromParcel must keep an identical field order.
 */
package com.lk.produce.function.logistics.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BedManageEntity implements Parcelable {

    public Integer id;
    public Integer floorId;
    public Integer roomNumber;
    public Integer capacity;
    public String createTm;
    public String modifyTm;
    public String creator;
    public String modifier;
    public BuildDataDTO ssLogisticsManagerDormBuilding;
    public BuildDataDTO.FloorDtoListDTO ssLogisticsManagerDormFloor;
    public List<BuildDataDTO.FloorDtoListDTO.DormRoomListDTO.DormBedListDTO> dormBedList;
    /**
     * Nullable Integer that is written last, so it must also be read last.
     */
    public Integer full;

    public BedManageEntity(){}

    public void readFromParcel(Parcel src) {
        this.id = (Integer)src.readValue(Integer.class.getClassLoader());
        this.floorId = (Integer)src.readValue(Integer.class.getClassLoader());
        this.roomNumber = (Integer)src.readValue(Integer.class.getClassLoader());
        this.capacity = (Integer)src.readValue(Integer.class.getClassLoader());
        this.createTm = src.readString();
        this.modifyTm = src.readString();
        this.creator = src.readString();
        this.modifier = src.readString();
        // readParcelable returns null when writeParcelable was given null, so the building and the
        // floor may be absent after a round trip.
        this.ssLogisticsManagerDormBuilding = (BuildDataDTO)src.readParcelable(BuildDataDTO.class.getClassLoader());
        this.ssLogisticsManagerDormFloor = (BuildDataDTO.FloorDtoListDTO)src.readParcelable(BuildDataDTO.FloorDtoListDTO.class.getClassLoader());
        // A fresh list is needed because readList appends into the list passed to it; a bed list
        // written as null comes back empty, not null.
        this.dormBedList = new ArrayList();
        src.readList(this.dormBedList, BuildDataDTO.FloorDtoListDTO.DormRoomListDTO.DormBedListDTO.class.getClassLoader());
        this.full = (Integer)src.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeValue(this.floorId);
        dest.writeValue(this.roomNumber);
        dest.writeValue(this.capacity);
        dest.writeString(this.createTm);
        dest.writeString(this.modifyTm);
        dest.writeString(this.creator);
        dest.writeString(this.modifier);
        dest.writeParcelable(this.ssLogisticsManagerDormBuilding, flags);
        dest.writeParcelable(this.ssLogisticsManagerDormFloor, flags);
        // writeList writes each bed through writeValue, which records its class name; the reader
        // then resolves that name with DormBedListDTO's class loader.
        dest.writeList(this.dormBedList);
        dest.writeValue(this.full);
    }

    /**
     * Used by CREATOR; mirrors readFromParcel step for step.
     */
    public BedManageEntity(Parcel in) {
        this.id = (Integer)in.readValue(Integer.class.getClassLoader());
        this.floorId = (Integer)in.readValue(Integer.class.getClassLoader());
        this.roomNumber = (Integer)in.readValue(Integer.class.getClassLoader());
        this.capacity = (Integer)in.readValue(Integer.class.getClassLoader());
        this.createTm = in.readString();
        this.modifyTm = in.readString();
        this.creator = in.readString();
        this.modifier = in.readString();
        this.ssLogisticsManagerDormBuilding = (BuildDataDTO)in.readParcelable(BuildDataDTO.class.getClassLoader());
        this.ssLogisticsManagerDormFloor = (BuildDataDTO.FloorDtoListDTO)in.readParcelable(BuildDataDTO.FloorDtoListDTO.class.getClassLoader());
        this.dormBedList = new ArrayList();
        in.readList(this.dormBedList, BuildDataDTO.FloorDtoListDTO.DormRoomListDTO.DormBedListDTO.class.getClassLoader());
        this.full = (Integer)in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<BedManageEntity> CREATOR = new Parcelable.Creator<BedManageEntity>() {
        @Override
        public BedManageEntity createFromParcel(Parcel source) {
            return new BedManageEntity(source);
        }

        @Override
        public BedManageEntity[] newArray(int size) {
            return new BedManageEntity[size];
        }
    };
}
