package com.lk.produce.login.Invitation.entity

/**
 * Department list query of a company: 2 = departments, 1 = user groups.
 */
class UserGroupParams(val companyId: Int, val pageNum: Int, val pageSize: Int, val type: Int)
