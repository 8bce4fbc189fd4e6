/*
 * Integer page-type codes: zero marks a normal page, minus one a new task.
 */
package com.lk.produce.function.arrangement.entity

object EditConsts {
    //普通页面
    const val NORMAL_TYPE = 0
    //新增任务
    const val ADD_TYPE = -1
}
