package com.lk.produce.function.salary.entity

/**
 * The payslip's year and month.
 */
class SalaryParams(val year: String?, val month: String?)
