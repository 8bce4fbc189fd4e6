/*
 * Holds one page of attendance rows: the row list plus page-number, size, row-range and navigation
 * fields. Every field is private and reached only through getters and setters. No method derives
 * one field from another or checks that they agree; each holds whatever was last set or parsed in.
 * ListDTO is the row type and stores most attendance figures as ints with the same get and set
 * pattern.
 */
package com.lk.produce.function.checking.entity;

import java.util.List;

public class CheckingStatusEntity {

  /**
   * endRow, startRow and size are separate ints; nothing here derives one from another, so whoever
   * fills the object must set all three.
   */
  private int endRow;
  /**
   * The four page flags are independent booleans that start false; none is computed from pageNum
   * or pages.
   */
  private boolean hasNextPage;
  private boolean hasPreviousPage;
  private boolean isFirstPage;
  private boolean isLastPage;
  /**
   * Rows of this page; it stays null rather than empty when never set, so callers must check
   * before iterating.
   */
  private List<ListDTO> list;
  private int navigateFirstPage;
  private int navigateLastPage;
  private int navigatePages;
  /**
   * Kept beside navigateFirstPage, navigateLastPage and navigatePages, and no code keeps these
   * four in agreement.
   */
  private List<Integer> navigatepageNums;
  private int nextPage;
  /**
   * pageNum and pageSize start at 0 and are never checked, so a caller that divides total by
   * pageSize must first rule out 0.
   */
  private int pageNum;
  private int pageSize;
  private int pages;
  private int prePage;
  private int size;
  private int startRow;
  /**
   * Held apart from the list, so total and list.size() can differ.
   */
  private int total;

  public int getEndRow() {
    return endRow;
  }

  public List<ListDTO> getList() {
    return list;
  }

  public int getNavigateFirstPage() {
    return navigateFirstPage;
  }

  public int getNavigateLastPage() {
    return navigateLastPage;
  }

  public int getNavigatePages() {
    return navigatePages;
  }

  public List<Integer> getNavigatepageNums() {
    return navigatepageNums;
  }

  public int getNextPage() {
    return nextPage;
  }

  public int getPageNum() {
    return pageNum;
  }

  public int getPageSize() {
    return pageSize;
  }

  public int getPages() {
    return pages;
  }

  public int getPrePage() {
    return prePage;
  }

  public int getSize() {
    return size;
  }

  public int getStartRow() {
    return startRow;
  }

  public int getTotal() {
    return total;
  }

  /**
   * The getter name adds "is" to the field hasNextPage, giving isHasNextPage; callers must use
   * this exact name.
   */
  public boolean isHasNextPage() {
    return hasNextPage;
  }

  public boolean isHasPreviousPage() {
    return hasPreviousPage;
  }

  /**
   * The field isFirstPage gets a second "is" prefix here, so the getter is isIsFirstPage and its
   * setter is setIsFirstPage.
   */
  public boolean isIsFirstPage() {
    return isFirstPage;
  }

  public boolean isIsLastPage() {
    return isLastPage;
  }

  public void setEndRow(int endRow) {
    this.endRow = endRow;
  }

  public void setHasNextPage(boolean hasNextPage) {
    this.hasNextPage = hasNextPage;
  }

  public void setHasPreviousPage(boolean hasPreviousPage) {
    this.hasPreviousPage = hasPreviousPage;
  }

  public void setIsFirstPage(boolean isFirstPage) {
    this.isFirstPage = isFirstPage;
  }

  public void setIsLastPage(boolean isLastPage) {
    this.isLastPage = isLastPage;
  }

  /**
   * Stores the caller's list reference, so later changes to that list show through getList.
   */
  public void setList(List<ListDTO> list) {
    this.list = list;
  }

  public void setNavigateFirstPage(int navigateFirstPage) {
    this.navigateFirstPage = navigateFirstPage;
  }

  public void setNavigateLastPage(int navigateLastPage) {
    this.navigateLastPage = navigateLastPage;
  }

  public void setNavigatePages(int navigatePages) {
    this.navigatePages = navigatePages;
  }

  /**
   * Stores the caller's list reference; elements are boxed Integers, and a null element throws
   * when unboxed to int.
   */
  public void setNavigatepageNums(List<Integer> navigatepageNums) {
    this.navigatepageNums = navigatepageNums;
  }

  public void setNextPage(int nextPage) {
    this.nextPage = nextPage;
  }

  public void setPageNum(int pageNum) {
    this.pageNum = pageNum;
  }

  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  public void setPages(int pages) {
    this.pages = pages;
  }

  public void setPrePage(int prePage) {
    this.prePage = prePage;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public void setStartRow(int startRow) {
    this.startRow = startRow;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  /**
   * One attendance row. Unlike CheckingEntity, it keeps every hour and count as an int, so no
   * fractions can be held and an unset figure reads 0.
   */
  public static class ListDTO {

    private int id;
    private String createTm;
    /**
     * An int here but a String in CheckingEntity, so moving a value between the two needs parsing.
     */
    private int userId;
    private String corpUserId;
    private String miniAppPath;
    private String remark;
    private String name;
    private String department;
    private String position;
    /**
     * The date stays an unparsed String; no format is enforced.
     */
    private String attendanceDate;
    private int pushStatus;
    /**
     * From here through remainingRepairableHours each figure is an int starting at 0, so an unset
     * value looks the same as a real zero.
     */
    private int actualClockingHours;
    private int requiredAttendanceHours;
    private int beingLateTimes;
    private int beingLateNinute;
    private int replacementCardsNumber;
    private int missingCardsNumber;
    private int personalLeaveHour;
    private int businessTripsHours;
    private int statutoryHolidayHours;
    private int sickHour;
    private int absenceHours;
    private int thisMonthUseVacationHours;
    private int otherPaidVacationHours;
    private int workingOvertimeHours;
    private int dayOffOvertimeHours;
    private int accountingHours;
    private int thisMonthAddOffTm;
    private int untilThisMonthAvaiOffTm;
    private int remainingRepairableHours;
    private String creator;
    private String modifier;
    private String modifyTm;
    private int status;

    public int getAbsenceHours() {
      return absenceHours;
    }

    public int getAccountingHours() {
      return accountingHours;
    }

    public int getActualClockingHours() {
      return actualClockingHours;
    }

    public String getAttendanceDate() {
      return attendanceDate;
    }

    /**
     * The accessor names keep the field's spelling "Ninute" exactly, in the getter and the setter
     * alike.
     */
    public int getBeingLateNinute() {
      return beingLateNinute;
    }

    public int getBeingLateTimes() {
      return beingLateTimes;
    }

    public int getBusinessTripsHours() {
      return businessTripsHours;
    }

    public String getCorpUserId() {
      return corpUserId;
    }

    public String getCreateTm() {
      return createTm;
    }

    public String getCreator() {
      return creator;
    }

    public int getDayOffOvertimeHours() {
      return dayOffOvertimeHours;
    }

    public String getDepartment() {
      return department;
    }

    public int getId() {
      return id;
    }

    public String getMiniAppPath() {
      return miniAppPath;
    }

    public int getMissingCardsNumber() {
      return missingCardsNumber;
    }

    public String getModifier() {
      return modifier;
    }

    public String getModifyTm() {
      return modifyTm;
    }

    public String getName() {
      return name;
    }

    public int getOtherPaidVacationHours() {
      return otherPaidVacationHours;
    }

    public int getPersonalLeaveHour() {
      return personalLeaveHour;
    }

    public String getPosition() {
      return position;
    }

    public int getPushStatus() {
      return pushStatus;
    }

    public int getRemainingRepairableHours() {
      return remainingRepairableHours;
    }

    public String getRemark() {
      return remark;
    }

    public int getReplacementCardsNumber() {
      return replacementCardsNumber;
    }

    public int getRequiredAttendanceHours() {
      return requiredAttendanceHours;
    }

    public int getSickHour() {
      return sickHour;
    }

    public int getStatus() {
      return status;
    }

    public int getStatutoryHolidayHours() {
      return statutoryHolidayHours;
    }

    public int getThisMonthAddOffTm() {
      return thisMonthAddOffTm;
    }

    public int getThisMonthUseVacationHours() {
      return thisMonthUseVacationHours;
    }

    public int getUntilThisMonthAvaiOffTm() {
      return untilThisMonthAvaiOffTm;
    }

    public int getUserId() {
      return userId;
    }

    public int getWorkingOvertimeHours() {
      return workingOvertimeHours;
    }

    /**
     * The setters store values with no range check, so a negative number of hours is kept as
     * given.
     */
    public void setAbsenceHours(int absenceHours) {
      this.absenceHours = absenceHours;
    }

    public void setAccountingHours(int accountingHours) {
      this.accountingHours = accountingHours;
    }

    public void setActualClockingHours(int actualClockingHours) {
      this.actualClockingHours = actualClockingHours;
    }

    /**
     * Accepts any String, including null or an empty one, with no date parsing.
     */
    public void setAttendanceDate(String attendanceDate) {
      this.attendanceDate = attendanceDate;
    }

    public void setBeingLateNinute(int beingLateNinute) {
      this.beingLateNinute = beingLateNinute;
    }

    public void setBeingLateTimes(int beingLateTimes) {
      this.beingLateTimes = beingLateTimes;
    }

    public void setBusinessTripsHours(int businessTripsHours) {
      this.businessTripsHours = businessTripsHours;
    }

    public void setCorpUserId(String corpUserId) {
      this.corpUserId = corpUserId;
    }

    public void setCreateTm(String createTm) {
      this.createTm = createTm;
    }

    public void setCreator(String creator) {
      this.creator = creator;
    }

    public void setDayOffOvertimeHours(int dayOffOvertimeHours) {
      this.dayOffOvertimeHours = dayOffOvertimeHours;
    }

    public void setDepartment(String department) {
      this.department = department;
    }

    public void setId(int id) {
      this.id = id;
    }

    public void setMiniAppPath(String miniAppPath) {
      this.miniAppPath = miniAppPath;
    }

    /**
     * The card counts are plain ints with no upper or lower bound enforced.
     */
    public void setMissingCardsNumber(int missingCardsNumber) {
      this.missingCardsNumber = missingCardsNumber;
    }

    public void setModifier(String modifier) {
      this.modifier = modifier;
    }

    public void setModifyTm(String modifyTm) {
      this.modifyTm = modifyTm;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setOtherPaidVacationHours(int otherPaidVacationHours) {
      this.otherPaidVacationHours = otherPaidVacationHours;
    }

    public void setPersonalLeaveHour(int personalLeaveHour) {
      this.personalLeaveHour = personalLeaveHour;
    }

    public void setPosition(String position) {
      this.position = position;
    }

    public void setPushStatus(int pushStatus) {
      this.pushStatus = pushStatus;
    }

    public void setRemainingRepairableHours(int remainingRepairableHours) {
      this.remainingRepairableHours = remainingRepairableHours;
    }

    public void setRemark(String remark) {
      this.remark = remark;
    }

    public void setReplacementCardsNumber(int replacementCardsNumber) {
      this.replacementCardsNumber = replacementCardsNumber;
    }

    public void setRequiredAttendanceHours(int requiredAttendanceHours) {
      this.requiredAttendanceHours = requiredAttendanceHours;
    }

    public void setSickHour(int sickHour) {
      this.sickHour = sickHour;
    }

    /**
     * status is stored as given; this class defines no meaning for its values.
     */
    public void setStatus(int status) {
      this.status = status;
    }

    public void setStatutoryHolidayHours(int statutoryHolidayHours) {
      this.statutoryHolidayHours = statutoryHolidayHours;
    }

    public void setThisMonthAddOffTm(int thisMonthAddOffTm) {
      this.thisMonthAddOffTm = thisMonthAddOffTm;
    }

    public void setThisMonthUseVacationHours(int thisMonthUseVacationHours) {
      this.thisMonthUseVacationHours = thisMonthUseVacationHours;
    }

    public void setUntilThisMonthAvaiOffTm(int untilThisMonthAvaiOffTm) {
      this.untilThisMonthAvaiOffTm = untilThisMonthAvaiOffTm;
    }

    public void setUserId(int userId) {
      this.userId = userId;
    }

    public void setWorkingOvertimeHours(int workingOvertimeHours) {
      this.workingOvertimeHours = workingOvertimeHours;
    }
  }

}
