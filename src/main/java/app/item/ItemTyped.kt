package app.item

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 物品类型.
 *
 */
interface ItemTyped : MultiItemEntity
