/*
 * Holds one saved filter with its keyword entries, and carries both it and each KeyWordsesDTO
 * through an Android Parcel. In both classes, writeToParcel, the Parcel constructor and
 * readFromParcel must handle the same fields in the same order, because a Parcel is read back by
 * position. Only part of the state is parceled. addParam, keyWords and isSwipeOpen on the outer
 * class, and the three local fields on each entry, are not written, so a parceled copy has them
 * null or false.
 */
package com.lk.produce.function.scheduling.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ScheduleFilterResp implements Parcelable {

    public String creator;
    public String createTm;
    public String modifier;
    public String modifyTm;
    public List<KeyWordsesDTO> addParam;
    public List<KeyWordsesDTO> keyWords;
    /**
     * The only one of the three keyword lists that is parceled. It is written with writeTypedList
     * and rebuilt with createTypedArrayList through KeyWordsesDTO.CREATOR.
     */
    public List<KeyWordsesDTO> keyWordses;
    public Integer id;
    public String title;
    public int searchType;
    //    5-业务科   10-管理经营   2-生产计划   3-营销系统     1000.000 - 自定义
    public int type;

    /**
     * Parceled as a single byte: 1 for true and 0 for false.
     */
    public boolean isSelect;

    /**
     * Not parceled, so a copy rebuilt through CREATOR always starts false.
     */
    public boolean isSwipeOpen;

    public ScheduleFilterResp() {}

    /**
     * Reads in writeToParcel's order, with id first and isSelect last.
     */
    public ScheduleFilterResp(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        title = in.readString();
        searchType = in.readInt();
        type = in.readInt();
        createTm = in.readString();
        modifyTm = in.readString();
        creator = in.readString();
        modifier = in.readString();
        // createTypedArrayList returns null when a null list was written.
        keyWordses = in.createTypedArrayList(KeyWordsesDTO.CREATOR);
        isSelect = in.readByte() != 0;
    }

    /**
     * Overwrites the parceled fields in the same order as the constructor; fields that are not
     * parceled keep their current values.
     */
    public void readFromParcel(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        title = in.readString();
        searchType = in.readInt();
        type = in.readInt();
        createTm = in.readString();
        modifyTm = in.readString();
        creator = in.readString();
        modifier = in.readString();
        keyWordses = in.createTypedArrayList(KeyWordsesDTO.CREATOR);
        isSelect = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeInt(searchType);
        dest.writeInt(type);
        dest.writeString(createTm);
        dest.writeString(modifyTm);
        dest.writeString(creator);
        dest.writeString(modifier);
        // Each entry is written inline by its own writeToParcel without a class name, so readers
        // must rebuild it with KeyWordsesDTO.CREATOR.
        dest.writeTypedList(keyWordses);
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScheduleFilterResp> CREATOR = new Creator<ScheduleFilterResp>() {
        @Override
        public ScheduleFilterResp createFromParcel(Parcel in) {
            return new ScheduleFilterResp(in);
        }

        @Override
        public ScheduleFilterResp[] newArray(int size) {
            return new ScheduleFilterResp[size];
        }
    };

    /**
     * Keyword entry with its own Parcel round trip over nine fields; localPreciseTitle,
     * localStartTime and localEndTime stay out of the Parcel.
     */
    public static class KeyWordsesDTO implements Parcelable{

        public String creator;
        public String createTm;
        public String modifier;
        public String modfiyTm;
        public Integer id;
        public Integer titleId;
        public int wordType;
        public int wordRelation;
        public String keyWord;

        //初始化至创建的时候赋值进去，避免下次进入的时候取出来没有这个参数而回显不了
        //不用保存在本地
        public String localPreciseTitle;
        @Expose(serialize = false)
        public String localStartTime;
        @Expose(serialize = false)
        public String localEndTime;

        public KeyWordsesDTO() {}

        /**
         * Reads id and titleId with readValue so that null Integers survive, then the ints and
         * strings in writeToParcel's order.
         */
        public KeyWordsesDTO(Parcel in) {
            id = (Integer) in.readValue(Integer.class.getClassLoader());
            titleId = (Integer) in.readValue(Integer.class.getClassLoader());
            wordType = in.readInt();
            wordRelation = in.readInt();
            keyWord = in.readString();
            createTm = in.readString();
            modfiyTm = in.readString();
            creator = in.readString();
            modifier = in.readString();
        }

        /**
         * Same order as the constructor; the three local fields keep their current values.
         */
        public void readFromParcel(Parcel in) {
            id = (Integer) in.readValue(Integer.class.getClassLoader());
            titleId = (Integer) in.readValue(Integer.class.getClassLoader());
            wordType = in.readInt();
            wordRelation = in.readInt();
            keyWord = in.readString();
            createTm = in.readString();
            modfiyTm = in.readString();
            creator = in.readString();
            modifier = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(id);
            dest.writeValue(titleId);
            dest.writeInt(wordType);
            dest.writeInt(wordRelation);
            dest.writeString(keyWord);
            dest.writeString(createTm);
            dest.writeString(modfiyTm);
            dest.writeString(creator);
            dest.writeString(modifier);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by the outer class's createTypedArrayList to rebuild each entry.
         */
        public static final Creator<KeyWordsesDTO> CREATOR = new Creator<KeyWordsesDTO>() {
            @Override
            public KeyWordsesDTO createFromParcel(Parcel in) {
                return new KeyWordsesDTO(in);
            }

            @Override
            public KeyWordsesDTO[] newArray(int size) {
                return new KeyWordsesDTO[size];
            }
        };
    }

}
