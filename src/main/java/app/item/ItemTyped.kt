package app.item

/**
 * 物品类型.
 *
 */
interface ItemTyped : com.chad.library.adapter.base.entity.MultiItemEntity {

    /**
     * 获取类型.
     */
    override val itemType: Int

}
