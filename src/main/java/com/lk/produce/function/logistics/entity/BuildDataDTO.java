/*
 * Models a building, its floors, each floor's rooms and each room's beds as four nested types.
 * Every level is Parcelable and a TextProvider, so each item can supply its own display text to a
 * wheel picker. Each level writes its scalar fields and then its child list with writeList.
 * Reading back invokes the child's CREATOR through the class loader given to readList, so a whole
 * building tree is copied in one call. At every level, writeToParcel, the Parcel constructor and
 * readFromParcel must keep the same order.
 */
package com.lk.produce.function.logistics.entity;

import android.os.Parcel;
import android.os.Parcelable;

import app.item.ItemTyped;

import com.lk.produce.bean.UserInfoDTO;

import java.util.ArrayList;
import java.util.List;

import com.github.gzuliyujiang.wheelview.contract.TextProvider;

/**
 * Top level of the tree; provideText gives the building name, and floorDtoList holds the
 * building's floors.
 */
public class BuildDataDTO implements TextProvider, Parcelable {

    /**
     * Plain int, so it always has a value and is parcelled with writeInt, never as null.
     */
    public int id;
    public String name;
    public String remark;
    public String createTm;
    public String modifyTm;
    public String creator;
    public String modifier;
    /**
     * Written with writeList and read back into a fresh ArrayList, so a null list returns as an
     * empty list after parcelling.
     */
    public List<FloorDtoListDTO> floorDtoList;

    public BuildDataDTO(){}

    /**
     * Returns the name unchanged, so a null name yields null text.
     */
    @Override
    public String provideText() {
        return name;
    }

    /**
     * Refills this instance in place; the field order must match writeToParcel, or the later
     * strings and the floor list would be read from the wrong positions.
     */
    public void readFromParcel(Parcel src) {
        this.id = src.readInt();
        this.name = src.readString();
        this.remark = src.readString();
        this.createTm = src.readString();
        this.modifyTm = src.readString();
        this.creator = src.readString();
        this.modifier = src.readString();
        this.floorDtoList = new ArrayList();
        // The class loader lets Parcel find FloorDtoListDTO's CREATOR from the class name that
        // writeList stored for each element.
        src.readList(this.floorDtoList, FloorDtoListDTO.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.remark);
        dest.writeString(this.createTm);
        dest.writeString(this.modifyTm);
        dest.writeString(this.creator);
        dest.writeString(this.modifier);
        // Each floor is written through writeValue inside writeList, and that floor in turn writes
        // its rooms and their beds.
        dest.writeList(this.floorDtoList);
    }

    /**
     * Used by CREATOR; follows the same order as readFromParcel.
     */
    public BuildDataDTO(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.remark = in.readString();
        this.createTm = in.readString();
        this.modifyTm = in.readString();
        this.creator = in.readString();
        this.modifier = in.readString();
        this.floorDtoList = new ArrayList();
        in.readList(this.floorDtoList, FloorDtoListDTO.class.getClassLoader());
    }

    /**
     * Static CREATOR that Android needs to rebuild single instances and typed arrays from a
     * parcel.
     */
    public static final Parcelable.Creator<BuildDataDTO> CREATOR = new Parcelable.Creator<BuildDataDTO>() {
        @Override
        public BuildDataDTO createFromParcel(Parcel source) {
            return new BuildDataDTO(source);
        }

        @Override
        public BuildDataDTO[] newArray(int size) {
            return new BuildDataDTO[size];
        }
    };

    /**
     * One floor, carrying a buildingId alongside its floor number and its list of rooms.
     */
    public static class FloorDtoListDTO implements TextProvider, Parcelable {

        public int id;
        public int buildingId;
        public int floor;
        public String createTm;
        public String modifyTm;
        public String creator;
        public String modifier;
        public List<DormRoomListDTO> dormRoomList;

        public FloorDtoListDTO(){}

        /**
         * Shows the floor number as text, for example floor 3 gives "3"; a floor that was never
         * set shows "0".
         */
        @Override
        public String provideText() {
            return String.valueOf(floor);
        }

        /**
         * In-place reader that must stay in step with writeToParcel and the Parcel constructor
         * below.
         */
        public void readFromParcel(Parcel src) {
            this.id = src.readInt();
            this.buildingId = src.readInt();
            this.floor = src.readInt();
            this.createTm = src.readString();
            this.modifyTm = src.readString();
            this.creator = src.readString();
            this.modifier = src.readString();
            this.dormRoomList = new ArrayList();
            // DormRoomListDTO's class loader resolves each room's CREATOR; the list is created
            // fresh, so no earlier contents remain.
            src.readList(this.dormRoomList, DormRoomListDTO.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeInt(this.buildingId);
            dest.writeInt(this.floor);
            dest.writeString(this.createTm);
            dest.writeString(this.modifyTm);
            dest.writeString(this.creator);
            dest.writeString(this.modifier);
            // Writing the rooms also writes every bed nested in them, so the parcel grows with the
            // whole subtree.
            dest.writeList(this.dormRoomList);
        }

        public FloorDtoListDTO(Parcel in) {
            this.id = in.readInt();
            this.buildingId = in.readInt();
            this.floor = in.readInt();
            this.createTm = in.readString();
            this.modifyTm = in.readString();
            this.creator = in.readString();
            this.modifier = in.readString();
            this.dormRoomList = new ArrayList();
            in.readList(this.dormRoomList, DormRoomListDTO.class.getClassLoader());
        }

        public static final Parcelable.Creator<FloorDtoListDTO> CREATOR = new Parcelable.Creator<FloorDtoListDTO>() {
            @Override
            public FloorDtoListDTO createFromParcel(Parcel source) {
                return new FloorDtoListDTO(source);
            }

            @Override
            public FloorDtoListDTO[] newArray(int size) {
                return new FloorDtoListDTO[size];
            }
        };

        /**
         * One room, with its number, its capacity and its beds; the ints are parcelled with
         * writeInt and cannot be null.
         */
        public static class DormRoomListDTO implements TextProvider, Parcelable {

            public int id;
            public int floorId;
            public int roomNumber;
            public int capacity;
            public String createTm;
            public String modifyTm;
            public String creator;
            public String modifier;
            public List<DormBedListDTO> dormBedList;

            public DormRoomListDTO(){}

            /**
             * Room number as text, for example roomNumber 305 gives "305".
             */
            @Override
            public String provideText() {
                return String.valueOf(roomNumber);
            }

            public void readFromParcel(Parcel src) {
                this.id = src.readInt();
                this.floorId = src.readInt();
                this.roomNumber = src.readInt();
                this.capacity = src.readInt();
                this.createTm = src.readString();
                this.modifyTm = src.readString();
                this.creator = src.readString();
                this.modifier = src.readString();
                this.dormBedList = new ArrayList();
                // Beds are rebuilt into a new list through DormBedListDTO's CREATOR; a list
                // written as null comes back empty.
                src.readList(this.dormBedList, DormBedListDTO.class.getClassLoader());
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.id);
                dest.writeInt(this.floorId);
                dest.writeInt(this.roomNumber);
                dest.writeInt(this.capacity);
                dest.writeString(this.createTm);
                dest.writeString(this.modifyTm);
                dest.writeString(this.creator);
                dest.writeString(this.modifier);
                // Writes the beds last, matching the readers, which read them after the four
                // strings.
                dest.writeList(this.dormBedList);
            }

            public DormRoomListDTO(Parcel in) {
                this.id = in.readInt();
                this.floorId = in.readInt();
                this.roomNumber = in.readInt();
                this.capacity = in.readInt();
                this.createTm = in.readString();
                this.modifyTm = in.readString();
                this.creator = in.readString();
                this.modifier = in.readString();
                this.dormBedList = new ArrayList();
                in.readList(this.dormBedList, DormBedListDTO.class.getClassLoader());
            }

            public static final Parcelable.Creator<DormRoomListDTO> CREATOR = new Parcelable.Creator<DormRoomListDTO>() {
                @Override
                public DormRoomListDTO createFromParcel(Parcel source) {
                    return new DormRoomListDTO(source);
                }

                @Override
                public DormRoomListDTO[] newArray(int size) {
                    return new DormRoomListDTO[size];
                }
            };

            /**
             * A bed that is also a typed list item: getItemType returns the value fixed at
             * construction. Unlike the levels above it has no no-argument constructor, so any code
             * that creates one must choose an itemType.
             */
            public static class DormBedListDTO implements TextProvider, ItemTyped, Parcelable {

                /**
                 * Boxed id, sent with writeValue, so a bed without an id is parcelled as null.
                 */
                public Integer id;
                public int dormRoomId;
                public String bedName;
                public int occupied;
                public String createTm;
                public String modifyTm;
                public String creator;
                public String modifier;
                /**
                 * user and dormApply are nested Parcelables written with writeParcelable and read
                 * back with their own class loaders; either one may be null.
                 */
                public UserInfoDTO user;
                public HotelEntity dormApply;
                /**
                 * writeStringList and createStringArrayList keep a null list null, unlike the
                 * readList fields, which come back empty.
                 */
                public List<String> localLabels;
                /**
                 * Parcelled as well, so a copied bed keeps the same item type.
                 */
                public int itemType;

                /**
                 * type, issueItems and userId are written after itemType and must stay last in all
                 * three parcel methods.
                 */
                public Integer type;
                public String issueItems;
                public Integer userId;


                public DormBedListDTO(int itemType) {
                    this.itemType = itemType;
                }

                @Override
                public int getItemType() {
                    return itemType;
                }

                @Override
                public String provideText() {
                    return bedName;
                }

                /**
                 * Refills in place, in exactly the order writeToParcel uses.
                 */
                public void readFromParcel(Parcel src) {
                    this.id = (Integer)src.readValue(Integer.class.getClassLoader());
                    this.dormRoomId = src.readInt();
                    this.bedName = src.readString();
                    this.occupied = src.readInt();
                    this.createTm = src.readString();
                    this.modifyTm = src.readString();
                    this.creator = src.readString();
                    this.modifier = src.readString();
                    this.user = (UserInfoDTO)src.readParcelable(UserInfoDTO.class.getClassLoader());
                    this.dormApply = (HotelEntity)src.readParcelable(HotelEntity.class.getClassLoader());
                    this.localLabels = src.createStringArrayList();
                    this.itemType = src.readInt();
                    this.type = (Integer)src.readValue(Integer.class.getClassLoader());
                    this.issueItems = src.readString();
                    this.userId = (Integer)src.readValue(Integer.class.getClassLoader());
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeValue(this.id);
                    dest.writeInt(this.dormRoomId);
                    dest.writeString(this.bedName);
                    dest.writeInt(this.occupied);
                    dest.writeString(this.createTm);
                    dest.writeString(this.modifyTm);
                    dest.writeString(this.creator);
                    dest.writeString(this.modifier);
                    dest.writeParcelable(this.user, flags);
                    dest.writeParcelable(this.dormApply, flags);
                    dest.writeStringList(this.localLabels);
                    dest.writeInt(this.itemType);
                    dest.writeValue(this.type);
                    dest.writeString(this.issueItems);
                    dest.writeValue(this.userId);
                }

                /**
                 * Used by CREATOR; mirrors readFromParcel field by field.
                 */
                public DormBedListDTO(Parcel in) {
                    this.id = (Integer)in.readValue(Integer.class.getClassLoader());
                    this.dormRoomId = in.readInt();
                    this.bedName = in.readString();
                    this.occupied = in.readInt();
                    this.createTm = in.readString();
                    this.modifyTm = in.readString();
                    this.creator = in.readString();
                    this.modifier = in.readString();
                    this.user = (UserInfoDTO)in.readParcelable(UserInfoDTO.class.getClassLoader());
                    this.dormApply = (HotelEntity)in.readParcelable(HotelEntity.class.getClassLoader());
                    this.localLabels = in.createStringArrayList();
                    this.itemType = in.readInt();
                    this.type = (Integer)in.readValue(Integer.class.getClassLoader());
                    this.issueItems = in.readString();
                    this.userId = (Integer)in.readValue(Integer.class.getClassLoader());
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                public static final Parcelable.Creator<DormBedListDTO> CREATOR = new Parcelable.Creator<DormBedListDTO>() {
                    @Override
                    public DormBedListDTO createFromParcel(Parcel source) {
                        return new DormBedListDTO(source);
                    }

                    @Override
                    public DormBedListDTO[] newArray(int size) {
                        return new DormBedListDTO[size];
                    }
                };
            }

        }
    }
}
