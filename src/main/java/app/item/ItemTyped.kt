package app.item

/**
 * 物品类型.
 *
 */
interface ItemTyped {

    /**
     * 获取类型.
     */
    fun getItemType(): Int

}
