/*
 * Holds the state of a detailed filter (codes, date ranges, nullable Integer selectors, three
 * dropdown selections and paging) and carries it through an Android Parcel. writeToParcel, the
 * Parcel constructor and readFromParcel must handle every field in exactly the same order, because
 * a Parcel is read back by position. A new field has to be added at the same place in all three.
 * CREATOR builds instances through the Parcel constructor.
 */
package com.lk.produce.function.scheduling.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lk.produce.function.camera.entity.CameraModuleResp;

public class PreciseFilterParam2 implements Parcelable {

    public String coding;//编号
    public String produceState;
    public Integer machineNum;
    public Integer assemblyNum;
    public Integer marketType;
    public Integer marketCircs;
    public String planDateStart;
    public String planDateEnd;
    public String achieveDateStart;
    public String achieveDateEnd;
    public String subscribeDateStart;
    public String subscribeDateEnd;
    public String requestDateStart;
    public String requestDateEnd;
    public String outDateStart;
    public String outDateEnd;
    /**
     * Primitive ints that default to 0. In the Parcel, pageNum comes before pageSize, which is the
     * reverse of their order here.
     */
    public int pageSize;
    public int pageNum;
    public String salesPersonCode;//销售人员编号

    // 下拉选择框选中的情况
    public CameraModuleResp selectMc;//加工方式  typeName + typeId
    public CameraModuleResp selectAddress;//加工地址 typeName + typeId
    public CameraModuleResp selectMarketState;//市场态势状态 typeName + typeId

    /**
     * Starts as "0" for a new instance, but a Parcel copy takes whatever string was written,
     * including null.
     */
    public String finish = "0";//完成情况 1／0
    public String finishStr;//完成日期
    public String keyword;

    /**
     * Builds a filter in code; only finish starts with a non-null value.
     */
    public PreciseFilterParam2() {}

    /**
     * Used by CREATOR. Reads fields in writeToParcel's order, with keyword first and pageSize
     * last.
     */
    public PreciseFilterParam2(Parcel in) {
        keyword = in.readString();
        machineNum = (Integer) in.readValue(Integer.class.getClassLoader());
        selectMc = in.readParcelable(CameraModuleResp.class.getClassLoader());
        produceState = in.readString();
        assemblyNum = (Integer) in.readValue(Integer.class.getClassLoader());
        selectAddress = in.readParcelable(CameraModuleResp.class.getClassLoader());
        marketType = (Integer) in.readValue(Integer.class.getClassLoader());
        selectMarketState = in.readParcelable(CameraModuleResp.class.getClassLoader());
        marketCircs = (Integer) in.readValue(Integer.class.getClassLoader());
        finish = in.readString();
        finishStr = in.readString();
        coding = in.readString();
        salesPersonCode = in.readString();
        planDateStart = in.readString();
        planDateEnd = in.readString();
        achieveDateStart = in.readString();
        achieveDateEnd = in.readString();
        subscribeDateStart = in.readString();
        subscribeDateEnd = in.readString();
        requestDateStart = in.readString();
        requestDateEnd = in.readString();
        outDateStart = in.readString();
        outDateEnd = in.readString();
        pageNum = in.readInt();
        pageSize = in.readInt();
    }

    /**
     * Refills an existing instance with the same sequence as the constructor and overwrites every
     * field. Both methods must stay in step with writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        keyword = in.readString();
        machineNum = (Integer) in.readValue(Integer.class.getClassLoader());
        selectMc = in.readParcelable(CameraModuleResp.class.getClassLoader());
        produceState = in.readString();
        assemblyNum = (Integer) in.readValue(Integer.class.getClassLoader());
        selectAddress = in.readParcelable(CameraModuleResp.class.getClassLoader());
        marketType = (Integer) in.readValue(Integer.class.getClassLoader());
        selectMarketState = in.readParcelable(CameraModuleResp.class.getClassLoader());
        marketCircs = (Integer) in.readValue(Integer.class.getClassLoader());
        finish = in.readString();
        finishStr = in.readString();
        coding = in.readString();
        salesPersonCode = in.readString();
        planDateStart = in.readString();
        planDateEnd = in.readString();
        achieveDateStart = in.readString();
        achieveDateEnd = in.readString();
        subscribeDateStart = in.readString();
        subscribeDateEnd = in.readString();
        requestDateStart = in.readString();
        requestDateEnd = in.readString();
        outDateStart = in.readString();
        outDateEnd = in.readString();
        pageNum = in.readInt();
        pageSize = in.readInt();
    }

    /**
     * Writes every field in the fixed order the two readers expect, and passes flags on to the
     * nested parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(keyword);
        // Nullable Integers go through writeValue and readValue so that null survives the round
        // trip, which writeInt could not carry.
        dest.writeValue(machineNum);
        // writeParcelable also records the nested object's class name, which lets readParcelable
        // find its CREATOR; a null selection comes back as null.
        dest.writeParcelable(selectMc, flags);
        dest.writeString(produceState);
        dest.writeValue(assemblyNum);
        dest.writeParcelable(selectAddress, flags);
        dest.writeValue(marketType);
        dest.writeParcelable(selectMarketState, flags);
        dest.writeValue(marketCircs);
        dest.writeString(finish);
        dest.writeString(finishStr);
        dest.writeString(coding);
        dest.writeString(salesPersonCode);
        dest.writeString(planDateStart);
        dest.writeString(planDateEnd);
        dest.writeString(achieveDateStart);
        dest.writeString(achieveDateEnd);
        dest.writeString(subscribeDateStart);
        dest.writeString(subscribeDateEnd);
        dest.writeString(requestDateStart);
        dest.writeString(requestDateEnd);
        dest.writeString(outDateStart);
        dest.writeString(outDateEnd);
        dest.writeInt(pageNum);
        dest.writeInt(pageSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances, so it must stay public,
     * static, final and named CREATOR.
     */
    public static final Creator<PreciseFilterParam2> CREATOR = new Creator<PreciseFilterParam2>() {
        @Override
        public PreciseFilterParam2 createFromParcel(Parcel in) {
            return new PreciseFilterParam2(in);
        }

        @Override
        public PreciseFilterParam2[] newArray(int size) {
            return new PreciseFilterParam2[size];
        }
    };
}
