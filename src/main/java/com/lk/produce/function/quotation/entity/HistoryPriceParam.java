/*
 * Narrows price history by customer ids, an isAbroad flag and machine-and-tonnage pairs.
 */
package com.lk.produce.function.quotation.entity;

import java.util.List;

public class HistoryPriceParam {
    public List<Integer> customerIds;
    public Integer isAbroad;
    public List<MachineAndTonnagesDTO> machineAndTonnages;

    /**
     * Tonnage is a String here, while ProductStockParam.MachineItem keeps it as an Integer.
     */
    public static class MachineAndTonnagesDTO {
        public String machineName;
        public String tonnage;

        public MachineAndTonnagesDTO(String machineName, String tonnage) {
            this.machineName = machineName;
            this.tonnage = tonnage;
        }
    }
}
