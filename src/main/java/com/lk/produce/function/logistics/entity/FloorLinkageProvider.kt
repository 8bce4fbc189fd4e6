/*
 * Feeds a four-level linked picker from a building tree. Each BuildDataDTO holds floorDtoList,
 * each floor holds dormRoomList, and each room holds dormBedList. The linkage methods walk down
 * this tree by the positions picked so far and return the list for the next level. The find
 * methods map a chosen item back to its position at each level.
 */
package com.lk.produce.function.logistics.entity

import linkage.FourLinkageProvider

class FloorLinkageProvider(val datas:MutableList<BuildDataDTO>) :FourLinkageProvider{
    override fun firstLevelVisible(): Boolean {
        return true
    }

    override fun thirdLevelVisible(): Boolean {
        return true
    }

    override fun fourLevelVisible(): Boolean {
        return true
    }

    override fun provideFirstData(): MutableList<*> {
        return datas
    }

    override fun linkageSecondData(firstPosition: Int): MutableList<*> {
        // An out-of-range position yields a fresh empty list instead of throwing, so firstPosition
        // 5 with three buildings gives an empty second level.
        return datas.getOrNull(firstPosition)?.floorDtoList?:ArrayList<Any>()
    }

    override fun linkageThirdData(firstPosition: Int, secondPosition: Int): MutableList<*> {
        return datas.getOrNull(firstPosition)?.floorDtoList?.getOrNull(secondPosition)?.dormRoomList?:ArrayList<Any>()
    }

    override fun linkageFourData(
        firstPosition: Int,
        secondPosition: Int,
        thirdPosition: Int
    ): MutableList<*> {
        return datas.getOrNull(firstPosition)?.floorDtoList?.getOrNull(secondPosition)?.dormRoomList?.getOrNull(thirdPosition)?.dormBedList?:ArrayList<Any>()
    }

    override fun findFirstIndex(first: Any?): Int {
        return datas.indexOf(first)
    }

    override fun findSecondIndex(
        firstPosition: Int,
        second: Any?
    ): Int {
        // Unlike the linkage methods, this indexes directly, so an invalid position throws
        // IndexOutOfBoundsException. An item not in the list gives -1.
        return datas[firstPosition].floorDtoList.indexOf(second)
    }

    override fun findThirdIndex(
        firstPosition: Int,
        secondPosition: Int,
        third: Any?
    ): Int {
        return datas[firstPosition].floorDtoList[secondPosition].dormRoomList.indexOf(third)
    }

    override fun findFourIndex(
        firstPosition: Int,
        secondPosition: Int,
        thirdPosition: Int,
        four: Any?
    ) :Int{
        return datas[firstPosition].floorDtoList[secondPosition].dormRoomList[thirdPosition].dormBedList.indexOf(four)
    }

}
