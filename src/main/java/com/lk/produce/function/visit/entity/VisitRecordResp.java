/*
 * Carries one page of visitor records: the overall total and the entries, each with the visitor,
 * times, meeting room, contact and vehicle.
 */
package com.lk.produce.function.visit.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of visitor records.
 */
public class VisitRecordResp {

    public int total;

    public List<ListDTO> list;

    /**
     * Serializable, so a single entry can be put in an Intent or Bundle as a whole.
     */
    public static class ListDTO implements Serializable {
        public Integer id;
        public Integer userId;
        public String kind;
        public String customerName;
        public String customerCompanyName;
        public String arriveTm;
        public String livingTm;
        public String meetingRoom;
        public String interfaceDepartment;
        public String interfacePerson;
        public String interfaceTel;
        public String vehicleCode;
    }
}
