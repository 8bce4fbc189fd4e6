/*
 * Summarises attendance into a headcount per status plus, for five of those statuses, the list of
 * user names behind the count. Counts and lists are separate fields set one by one, so nothing
 * keeps a count equal to the size of its matching list; a caller that sets one should set the
 * other. Counts start at 0 and lists start at null until their setters run.
 */
package com.lk.produce.function.clock.entity;

import java.util.List;

/**
 * Unlike DetailClockEntity this class does not implement Serializable, so Java serialization
 * rejects it on its own or as a field of a serializable object.
 */
public class ClockEntity {
    /**
     * 正常工作人数
     */
    private int normalWorkNumber;

    /**
     * 已下班人数
     */
    private int offWorkNumber;

    /**
     * 错误工作地点人数
     */
    private int errorWorkNumber;

    /**
     * 在家工作人数
     */
    private int workHomeNumber;

    /**
     * 外出人员人数
     */
    private int outPeperNumber;

    /**
     * 出差人员人数
     */
    private int businessTripNumber;

    /**
     * 未打卡人数
     */
    private int lackingCardNumber;

    /**
     * 缺勤人数
     */
    private int absentNumber;

    /**
     * 迟到人数
     */
    private int laterArrivalNumber;

    /**
     * 早退人数
     */
    private int earlyLeaverNumber;

    /**
     * 在家工作人员
     */
    private List<String> workHomeUsernames;

    /**
     * 已下班人员
     */
    private List<String> offWorkUsernames;

    /**
     * 外出人员
     */
    private List<String> outPeopleUsernames;

    /**
     * 出差人员
     */
    private List<String> businessTripUsernames;

    /**
     * 缺勤人员
     */
    private List<String> absentUsernames;

    /**
     * Getters are sorted by name rather than by field order; normal work, wrong location, missing
     * card, late arrival and early leave have counts only, with no name list.
     */
    public int getAbsentNumber() {
        return absentNumber;
    }

    /**
     * Returns the stored list itself, not a copy, so edits by a caller change this object.
     */
    public List<String> getAbsentUsernames() {
        return absentUsernames;
    }

    public int getBusinessTripNumber() {
        return businessTripNumber;
    }

    public List<String> getBusinessTripUsernames() {
        return businessTripUsernames;
    }

    public int getEarlyLeaverNumber() {
        return earlyLeaverNumber;
    }

    public int getErrorWorkNumber() {
        return errorWorkNumber;
    }

    public int getLackingCardNumber() {
        return lackingCardNumber;
    }

    public int getLaterArrivalNumber() {
        return laterArrivalNumber;
    }

    public int getNormalWorkNumber() {
        return normalWorkNumber;
    }

    public int getOffWorkNumber() {
        return offWorkNumber;
    }

    public List<String> getOffWorkUsernames() {
        return offWorkUsernames;
    }

    public List<String> getOutPeopleUsernames() {
        return outPeopleUsernames;
    }

    /**
     * outPeperNumber is the count paired with outPeopleUsernames; the spellings differ, so the
     * property names seen by bean-style mapping differ too.
     */
    public int getOutPeperNumber() {
        return outPeperNumber;
    }

    public int getWorkHomeNumber() {
        return workHomeNumber;
    }

    public List<String> getWorkHomeUsernames() {
        return workHomeUsernames;
    }

    /**
     * Setters store values as given: negative counts and null lists are accepted, and a list
     * passed in is kept by reference, so later edits to it by the caller show up here.
     */
    public void setAbsentNumber(int absentNumber) {
        this.absentNumber = absentNumber;
    }

    public void setAbsentUsernames(List<String> absentUsernames) {
        this.absentUsernames = absentUsernames;
    }

    public void setBusinessTripNumber(int businessTripNumber) {
        this.businessTripNumber = businessTripNumber;
    }

    public void setBusinessTripUsernames(List<String> businessTripUsernames) {
        this.businessTripUsernames = businessTripUsernames;
    }

    public void setEarlyLeaverNumber(int earlyLeaverNumber) {
        this.earlyLeaverNumber = earlyLeaverNumber;
    }

    public void setErrorWorkNumber(int errorWorkNumber) {
        this.errorWorkNumber = errorWorkNumber;
    }

    public void setLackingCardNumber(int lackingCardNumber) {
        this.lackingCardNumber = lackingCardNumber;
    }

    public void setLaterArrivalNumber(int laterArrivalNumber) {
        this.laterArrivalNumber = laterArrivalNumber;
    }

    public void setNormalWorkNumber(int normalWorkNumber) {
        this.normalWorkNumber = normalWorkNumber;
    }

    public void setOffWorkNumber(int offWorkNumber) {
        this.offWorkNumber = offWorkNumber;
    }

    public void setOffWorkUsernames(List<String> offWorkUsernames) {
        this.offWorkUsernames = offWorkUsernames;
    }

    public void setOutPeopleUsernames(List<String> outPeopleUsernames) {
        this.outPeopleUsernames = outPeopleUsernames;
    }

    public void setOutPeperNumber(int outPeperNumber) {
        this.outPeperNumber = outPeperNumber;
    }

    public void setWorkHomeNumber(int workHomeNumber) {
        this.workHomeNumber = workHomeNumber;
    }

    public void setWorkHomeUsernames(List<String> workHomeUsernames) {
        this.workHomeUsernames = workHomeUsernames;
    }
}
