/*
 * Holds groups and processes as untyped objects, plus a list of machine items. Each MachineBedItem
 * extends CommonFilter and gives its machineCode as its display text.
 */
package com.lk.produce.function.reportWork.entity;

import com.lk.produce.bean.CommonFilter;

import java.util.List;

public class SmOrderPermissionDTO {

    public Object groups;
    public Object processes;
    public List<MachineBedItem> machines;

    public static class MachineBedItem extends CommonFilter{
        public Object createUserId;
        public String creator;
        public String createTm;
        public Object modifyUserId;
        public String modifier;
        public String modifyTm;
        public String parentId;
        public Integer id;
        public Integer deleteMark;
        public String machineId;
        public String machineName;
        public String machineCode;
        public String workH;
        public String workPrice;

        /**
         * Returns machineCode unchanged, so an item with no code yields null text.
         */
        @Override
        public String provideText() {
            return machineCode;
        }
    }


}
