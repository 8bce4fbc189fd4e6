/*
 * Flat record of one person's monthly attendance figures. Every hour and count is kept as a
 * String, and only id, status and pushStatus are ints. CheckingStatusEntity.ListDTO holds most of
 * the same figures as ints, and no conversion between the two is done here.
 */
package com.lk.produce.function.checking.entity;

public class CheckingEntity {

  /**
   * Figures stay as the text received, so they must be parsed before any arithmetic or comparison.
   */
  public String lastMonthRemainVacationHours;// 上月剩余可用假期小时
  public String miniAppPath;
  public String otherPaidVacationHours;
  public String modifyTm;
  public String attendanceDate;
  public String statutoryHolidayHours;// 本月使用法定假
  public String position;//员工岗位
  public String personalLeaveHour;// 本月使用事假
  public String replacementCardsNumber;// 本月补卡次数
  public String modifier;
  public int pushStatus;
  public String thisMonthUseVacationHours;// 本月使用年假
  public String untilThisMonthAvaiOffTm;// 截至本月剩余可用假期
  public String corpUserId;
  public String absenceHours;// 本月缺勤
  public String remark;
  public String annualLeaveHours;
  public int id;
  public String missingCardsNumber;// 考勤表缺卡
  public String attendanceAward;
  public int status;
  public String accountingHours;// 工时统计小时
  public String remainingRepairableHours;// 剩余可补假小时
  public String createTm;
  public String requiredAttendanceHours;// 应出勤
  public String creator;
  public String sickHour;
  public String userId;
  public String name;
  public String thisMonthAddOffTm;//本月可用假期时间
  public String beingLateNinute;// 迟到早退分钟数
  public String department;//员工部门
  public String workingOvertimeHours;// 工作日加班
  public String beingLateTimes;// 迟到早退次数
  public String actualClockingHours;// 实际打卡
  public String dayOffOvertimeHours;// 休息日加班
  public String noReplacementCardsNumber;
  public String businessTripsHours;// 本月使用出差
}
