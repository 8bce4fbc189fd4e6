/*
 * Derives the list item type from one flag: -99 if special, else -100.
 */
package app.item

/**
 * 类型标识符.
 *
 */
interface ItemTypeFlag : ItemTyped {

    /**
     * 是否为特殊类型.
     */
    fun isSpecial(): Boolean

    override val itemType: Int get() {
        return if (isSpecial()) -99 else -100
    }

}
