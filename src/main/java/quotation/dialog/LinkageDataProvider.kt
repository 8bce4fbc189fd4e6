/*
 * Supplies a two-level wheel picker from a CommonLinkData: level one is linkData.items, level two
 * is the children of the chosen first-level item, and the third level is hidden and always empty.
 * The picker asks for the first list, then for the second list of a first index, and maps
 * preselected values back to positions through the find methods, which compare items by
 * provideText.
 */
package quotation.dialog

import com.lk.produce.bean.CommonFilter2
import com.lk.produce.bean.CommonLinkData
import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider

class LinkageDataProvider(linkData: CommonLinkData) : LinkageProvider {
    var linkData: CommonLinkData

    init {
        this.linkData = linkData
    }

    override fun firstLevelVisible(): Boolean {
        return true
    }

    override fun thirdLevelVisible(): Boolean {
        return false
    }

    override fun provideFirstData(): List<CommonFilter2> {
        return linkData.items
    }

    override fun linkageSecondData(firstIndex: Int): List<CommonFilter2>  {
        // An index of -1 (nothing selected yet) falls back to the first item, and an index past
        // the end yields an empty list instead of throwing.
        val index=if (firstIndex==-1) 0 else firstIndex

        return linkData.items.getOrNull(index)?.children ?: emptyList()
    }

    override fun linkageThirdData(firstIndex: Int, secondIndex: Int): MutableList<String>  {
        return arrayListOf()
    }

    override fun findFirstIndex(data: Any?): Int {
        if (data == null) {
            return -1
        }
        // Linear scan: the first item whose text matches wins, so duplicate texts resolve to the
        // earliest index, and -1 means no match.
        val iterator: Iterator<CommonFilter2> = provideFirstData().iterator()
        var index = 0
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.provideText() == (data as? CommonFilter2)?.provideText()) {
                return index
            }
            index++
        }
        return -1
    }

    override fun findSecondIndex(firstIndex: Int, data: Any?): Int {
        if (data == null) {
            return -1
        }
        // Searches the same second-level list the picker shows for firstIndex, so a firstIndex of
        // -1 searches the children of item 0.
        val iterator: Iterator<CommonFilter2> = linkageSecondData(firstIndex).iterator()
        var index = 0
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.provideText() == (data as? CommonFilter2)?.provideText()) {
                return index
            }
            index++
        }
        return -1
    }

    override fun findThirdIndex(firstIndex: Int, secondIndex: Int, data: Any?): Int {
        return -1
    }
}
