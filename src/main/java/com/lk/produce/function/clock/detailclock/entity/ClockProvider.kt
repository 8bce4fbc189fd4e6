/*
 * Supplies the linked picker data for check-in filtering. The first level holds caller-supplied
 * labels, the second level is a fixed list of status labels, and the third level is hidden and
 * empty. setFirstData must fill the first level before the picker reads it, and every index lookup
 * matches by string equality.
 */
package com.lk.produce.function.clock.detailclock.entity

import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider

/**
 * 打卡筛选的联动数据
 *
 */
class ClockProvider : LinkageProvider {

    private val firstDatas = mutableListOf<String>()

    /*************************************** 一级部门数据 ***************************************/

    override fun findFirstIndex(value: Any?): Int {
        // A null or unmatched value gives -1. Matching compares the value's toString with each
        // label.
        if (value == null) return -1
        for ((index, item) in provideFirstData().withIndex()) {
            if (item == value.toString()) return index
        }
        return -1
    }

    override fun provideFirstData(): List<*> = firstDatas

    fun setFirstData(data: List<String>) {
        firstDatas.clear()
        firstDatas.addAll(data)
    }

    /*************************************** 二级状态数据 ***************************************/

    override fun findSecondIndex(firstIndex: Int, value: Any?): Int {
        if (value == null) return -1
        for ((index, item) in linkageSecondData(firstIndex).withIndex()) {
            if (item == value.toString()) return index
        }
        return -1
    }

    /**
     * The same eight statuses are returned for every first-level index, as a fresh list on each
     * call. For example, findSecondIndex(0, "迟到") returns 3.
     */
    override fun linkageSecondData(firstIndex: Int): List<*> =
        arrayOf("全部", "未打卡", "正常", "迟到", "早退", "地点异常", "设备异常", "核算中").toMutableList()

    /*************************************** 三级数据 ***************************************/
    override fun thirdLevelVisible(): Boolean = false

    /**
     * Because the third-level list is always empty, this returns -1 for every input.
     */
    override fun findThirdIndex(firstIndex: Int, secondIndex: Int, value: Any?): Int {
        if (value == null) return -1
        for ((index, item) in linkageThirdData(firstIndex, secondIndex).withIndex()) {
            if (item == value.toString()) return index
        }
        return -1
    }

    override fun linkageThirdData(firstIndex: Int, secondIndex: Int): List<*> = mutableListOf<String>()

    override fun firstLevelVisible(): Boolean = true
}
