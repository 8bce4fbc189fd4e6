/*
 * Paged stock query built on CommonPageParam. It filters either by one series and tonnage or by a
 * list of machine-name and tonnage pairs, and every filter field is nullable.
 */
package com.lk.produce.function.quotation.entity;

import com.lk.produce.bean.CommonPageParam;

import java.util.List;

public class ProductStockParam extends CommonPageParam {


    public String machineName;
    public String series;

    public Integer tonnage;
    public Integer machineId;
    public Integer localMachineType;
    public Integer hasMarket;


    public String produceState;

    public List<MachineItem> machineAndTonnages;

    public ProductStockParam() {
    }

    /**
     * Single series and tonnage query, where machineAndTonnages stays null.
     */
    public ProductStockParam(int pageNo, int pageSize, String series, Integer tonnage) {
        super(pageNo, pageSize);
        this.series = series;
        this.tonnage = tonnage;
    }

    /**
     * Multi-machine query, where series and tonnage stay null.
     */
    public ProductStockParam(int pageNo, int pageSize, List<MachineItem> machineAndTonnages) {
        super(pageNo, pageSize);
        this.machineAndTonnages = machineAndTonnages;
    }

    /**
     * One machine name and tonnage pair within machineAndTonnages.
     */
    public static class MachineItem{
        public String machineName;
        public Integer tonnage;

        public MachineItem(String machineName, Integer tonnage) {
            this.machineName = machineName;
            this.tonnage = tonnage;
        }
    }

}
