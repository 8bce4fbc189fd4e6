/*
 * Binds each ProductItemDTO to a quotation product row. The row shows a title made of the option
 * name plus a styled model suffix, a look for the add/subtract control that depends on stock, the
 * list price, the available quantity and an optional sale price. The add and subtract icons are
 * registered as child click targets, so taps reach the adapter's child-click listener rather than
 * code here. Each stock- or price-dependent property is set in both branches, so a recycled row
 * keeps nothing from a previous item.
 */
package com.lk.produce.function.quotation.adapter

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common2.setFontText
import app.common2.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.quotation.entity.ProductItemDTO
import java.math.BigDecimal

class ProductAdapter : BaseQuickAdapter<ProductItemDTO, BaseViewHolder>(R.layout.item_quotation_product) {
    init {
        addChildClickViewIds(R.id.ivAdd, R.id.ivSubtract)
    }

    override fun convert(holder: BaseViewHolder, item: ProductItemDTO) {
        // 2.产品title
        val titleSp = SpannableStringBuilder(item.optionName ?: "")
        // The model suffix is greyed with app_textOther and shrunk to 88% of the title size; a
        // model "X1" becomes "/X1", and an empty or null model gives an empty suffix.
        val modelSp = SpannableString(
            if (TextUtils.isEmpty(item.model)) "" else "/${item.model}"
        ).apply {
            setSpan(
                ForegroundColorSpan(
                    context.getColor(R.color.app_textOther)
                ), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                RelativeSizeSpan(0.88f), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        titleSp.append(modelSp)
        holder.setText(R.id.tvOption, titleSp)
        // Bold is faked on the paint rather than through a typeface, so it covers the whole title,
        // including the smaller model part.
        holder.getView<TextView>(R.id.tvOption).paint.also {
            it.isFakeBoldText = true
        }

        // 3.是否有库存
        val count = item.optionQty
        // Only the add icon is disabled when stock runs out: optionQty 0 disables it, and 3
        // enables it.
        holder.getView<ImageView>(R.id.ivAdd).also {
            it.isEnabled = count > 0
        }
        val hasCount = count > 0
        holder.setBackgroundResource(
            R.id.rl_add_subtract,
            if (hasCount) R.drawable.app_coner4_solid_white
            else R.drawable.app_coner4_solid_bg
        )
        holder.setBackgroundColor(
            R.id.viewDivider,
            context.getColor(if (hasCount) R.color.app_textMain else R.color.app_textAssist)
        )
        // isSelected follows hasCount on both icons, so the subtract icon changes look with stock
        // even though it is never disabled here.
        holder.getView<View>(R.id.ivAdd).also {
            it.isSelected = hasCount
        }
        holder.getView<View>(R.id.ivSubtract).also {
            it.isSelected = hasCount
        }

        // 4.面价
        val tvMPrice = holder.getView<TextView>(R.id.tvMPrice)
        setFontText(
            tvMPrice,
            true,
            "面价：${AppUtils.formatPrice(item.price, true, true)}"
        )
        // 5.可用X台
        holder.setText(R.id.tvCount, item.optionQty.toString())
        // 6.标准可销售价格
        val tvStandardPrice = holder.getView<TextView>(R.id.tvStandardPrice)
        // A null sale price counts as zero, and compareTo is used because BigDecimal equals treats
        // 0.00 and 0 as different, so 0.00 also hides the line.
        tvStandardPrice.visibility = if ((item.salePrice
                ?: BigDecimal.ZERO).compareTo(BigDecimal.ZERO) == 0
        ) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // Text is formatted only when the line is shown, and a GONE view keeps its old text
        // unseen.
        if (tvStandardPrice.visibility == View.VISIBLE) {
            setFontText(
                tvStandardPrice,
                true,
                "销售价：${AppUtils.formatPrice(item.salePrice, true, true)}"
            )
        }
    }
}
