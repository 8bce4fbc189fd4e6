/*
 * Serializable holder for one salary record: salaryData carries one person's figures for a month
 * and year, and keyValueList carries separate key and value entries. Both nested types also
 * implement Serializable, so the whole object can go through Java serialization as long as its
 * Object-typed fields hold serializable values.
 */
package com.lk.produce.function.salary.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SalaryEntity implements Serializable {


    /**
     * The single salary record; null until assigned.
     */
    public SalaryDataDTO salaryData;
    /**
     * Key and value entries; nothing here creates the list, so it stays null until assigned.
     */
    public List<KeyValueListDTO> keyValueList;

    /**
     * Money and hour amounts are BigDecimal, so they keep exact decimal values. The int fields,
     * such as companyId, state and pushStauts, start at 0 rather than null.
     */
    public static class SalaryDataDTO implements Serializable{
        public String userName;
        public int companyId;
        public int state;
        public String name;
        public String month;
        public int id;
        public BigDecimal fullAttendanceReward;
        public String corpUserId;
        public BigDecimal requirdAttendanceTime;
        public int pushStauts;
        public BigDecimal accumulationFunds;
        public String creator;
        public String createTm;
        public String userDepartment;
        public BigDecimal socialSecurityFee;
        public BigDecimal bankActualPay;
        public String remark;
        public String modifyTm;
        public BigDecimal actualAttendanceTime;
        public BigDecimal personalTax;//个人所得税
        public BigDecimal regulaOverTimeHours;//加班小时（平时）
        public BigDecimal annualLeaveHours;//年假小时
        public BigDecimal actualAttendanceSalary;//实出勤工资
        public BigDecimal deduct;//扣除
        public BigDecimal paidLeaveHours;//带薪假期小时
        public BigDecimal secretSubsidy;//保密补助
        public BigDecimal normalAttendanceSalary;//正常出勤工资
        public BigDecimal holidaySubsidy;//节假日补贴
        public String modifier;
        public BigDecimal assessScore;//考核分数
        public BigDecimal regulaOverTimeSalary;//加班工资（平时）
        public BigDecimal withHoldingOtherFunds;
        public BigDecimal paidSalary;//实发工资
        public BigDecimal grossSalary;//税前工资
        public BigDecimal houseSubsidy;//住房补助
        public BigDecimal sickLeaveHours;//病假小时
        public String year;
        public BigDecimal paidLeaveSalary;//带薪假期工资
        public BigDecimal mealSubsidy;//工餐补助
        public BigDecimal annualLeaveSalary;//年假工资
        public BigDecimal transportSubsidy;//交通补助
        public BigDecimal sickLeaveSalary;//病假工资
        public BigDecimal basicSalary;//基本工资
        public BigDecimal telephoneSubsidy;//电话费补助
        public BigDecimal assessSalary;//考核工资
        public String miniAppPath;

        /**
         * Holiday overtime hours and salary, attendance assessment salary and the insurance
         * subsidy use the same BigDecimal form as the other amounts, and are null until assigned.
         */
        public BigDecimal holidayOverTimeHours;
        public BigDecimal holidayOverTimeSalary;
        public BigDecimal attendanceAssessSalary;
        public BigDecimal insuranceSubsidy;//保险补助


    }

    /**
     * One key and value entry. id, type and sort are primitive ints that default to 0. The creator
     * and time fields are untyped Object values.
     */
    public static class KeyValueListDTO implements Serializable {
        public Object createTm;
        public Object creator;
        public String fieldValue;
        public int id;
        public int type;
        public String fieldKey;
        public Object modifier;
        public int sort;
        public Object modifyTm;
        /**
         * Untyped, so it keeps whatever value type was assigned to it.
         */
        public Object localMoney;

    }
}
