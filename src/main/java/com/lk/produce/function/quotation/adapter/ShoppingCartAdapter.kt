/*
 * Binds each ShoppingCartDTO to a cart row. The row shows a cold or hot chamber tag, the machine
 * name and quantity, the machine total, the count and total of option lines, and a grand total.
 * Totals are computed here rather than read from the item: unit price times quantity, plus the sum
 * of every optionAmount. The options count view gets its own click listener, which parses the raw
 * cartLine JSON into DraftsDTO and opens OptionProductDialog. llSelect and delete_iv are also
 * child click targets for the adapter's listener, and LoadMoreModule adds the library's paging
 * support.
 */
package com.lk.produce.function.quotation.adapter

import com.chad.library.adapter.base.module.LoadMoreModule
import android.graphics.Paint
import android.widget.TextView
import app.common2.setFontText
import app.common2.AppUtils
import app.common2.JsonUtils
import app.common2.setSafeClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.quotation.entity.DraftsDTO
import com.lk.produce.function.quotation.entity.ShoppingCartDTO
import java.math.BigDecimal
import quotation.dialog.OptionProductDialog

class ShoppingCartAdapter : BaseQuickAdapter<ShoppingCartDTO, BaseViewHolder>(R.layout.item_quotation_shopping_cart),
    LoadMoreModule {
    init {
        addChildClickViewIds(R.id.llSelect, R.id.tvOptionAmount, R.id.delete_iv)
    }

    override fun convert(holder: BaseViewHolder, item: ShoppingCartDTO) {
        // 1.厂标
        holder.getView<TextView>(R.id.tvFactoryLabel).apply {
            // Types 2 and 1 set the label's background, colour and text; any other type clears them.
            if (item.data?.machineType == 2) {
                background = context.resources.getDrawable(R.drawable.bg_coolroom)
                setTextColor(context.getColor(R.color.color_4ABCFF))
                text = "冷室"
            } else if (item.data?.machineType == 1) {
                setBackgroundResource(R.drawable.bg_hotroom)
                setTextColor(context.getColor(R.color.color_FB846C))
                text = "热室"
            } else {
                // The tag is cleared because rows are recycled; without this, a row of another
                // type would keep a previous row's tag.
                background = null
                text = ""
            }
        }

        // 2.设备型号
        holder.setText(
            R.id.tvMachineName,
            "${item.data?.categoryMachineName} ${item.data?.categoryTonnageName}"
        )

        // 3.台数
        val tvAmount = holder.getView<TextView>(R.id.tvAmount)
        // A null data or machineQty shows as "null台", because the template interpolates the
        // nullable value directly.
        setFontText(tvAmount, true, "${item.data?.machineQty}台")

        // 4.1机器总价
        val machineTotalPrice =
            ((item.data?.machineUnitPrice ?: BigDecimal.ZERO) * BigDecimal.valueOf(item.data?.machineQty?.toLong() ?: 0L))
        val tvMachineTotalPrice = holder.getView<TextView>(R.id.tvMachineTotalPrice)
        // The machine total is unit price times quantity, with null treated as zero; for example
        // 125000 × 2 gives 250000, and this value is reused for the grand total.
        setFontText(
            tvMachineTotalPrice,
            true,
            AppUtils.formatPrice(machineTotalPrice, true, true)
        )
        // 4.2附加项
        holder.getView<TextView>(R.id.tvOptionAmount).apply {
            setFontText(
                this,
                true,
                "${item.data?.optionList?.size ?: 0}项"
            )
        }
        // 4.3附加项总价
        val optionTotalPrice = item.data?.optionList.orEmpty()
            .fold(BigDecimal.ZERO) { total, bean -> total.add(bean.optionAmount) }
        holder.getView<TextView>(R.id.tvOptionAmount).paint.also {
            it.flags = Paint.UNDERLINE_TEXT_FLAG
        }
        // The listener is replaced on each bind, so a click always reads the item bound last to
        // this row.
        holder.getView<TextView>(R.id.tvOptionAmount).setSafeClickListener {
            val optionCount = item.data?.optionList?.size ?: 0
            // An empty or null option list opens nothing.
            if (optionCount > 0) {
                // If fromJson returns null for cartLine, the click is ignored.
                val drafts = JsonUtils.fromJson(item.cartLine, DraftsDTO::class.java) ?: return@setSafeClickListener
                OptionProductDialog(context, drafts).show()
            }
        }
        // optionTotalPrice is a fold starting at zero, so no options give 0, and 300 + 450 gives
        // 750.
        val tvOptionTotalPrice = holder.getView<TextView>(R.id.tvOptionPrice)
        setFontText(
            tvOptionTotalPrice,
            true,
            AppUtils.formatPrice(optionTotalPrice, true, true)
        )
        // 5.合计
        val tvSum = holder.getView<TextView>(R.id.tvSum)
        // The grand total adds both parts, so 250000 + 750 gives 250750.
        setFontText(tvSum, true, AppUtils.formatPrice(machineTotalPrice + optionTotalPrice, true, true))
    }
}
