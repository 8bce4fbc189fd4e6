/*
 * Renders ProductItemDTO rows in four layouts chosen by itemType: two header tags and two option
 * rows. The header tags mark the selectable and unselectable sections. The first option row is
 * priced. The second option row shows the same content with every text struck through. Both option
 * rows build a styled title from optionGroup, optionName and model, a machine-tonnage line, and a
 * price from AppUtils.formatPrice with both flags true.
 */
package com.lk.produce.function.quotation.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.widget.TextView
import app.common2.setFontText
import app.common2.setIconFont
import app.common2.AppUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.quotation.entity.ProductItemDTO

class ConditionAdapter : BaseMultiItemQuickAdapter<ProductItemDTO, BaseViewHolder>() {

    init {
        // item types: 0 selectable tag, 1 option row, 2 unselectable tag, 3 struck-through option row
        addItemType(0, R.layout.item_item_condition)
        addItemType(1, R.layout.item_item_condition_machine)
        // Types 0 and 2 share one layout, and convert tells them apart only by the icon glyph, its
        // tint and the caption text.
        addItemType(2, R.layout.item_item_condition)
        addItemType(3, R.layout.item_discount_option)
    }

    override fun convert(holder: BaseViewHolder, item: ProductItemDTO) {
        when {
            item.itemType == 0 -> {
                val tvTag = holder.getView<TextView>(R.id.tvTag)
                // The icon comes from the kexuan string resource drawn as an icon font and tinted
                // text_B0. Type 2 below uses the bukexuan glyph in red instead.
                setIconFont(
                    tvTag, context.getString(R.string.kexuan), context.resources
                        .getColor(R.color.text_B0))
                holder.setText(R.id.tvTagText, "可选择项")
            }
            item.itemType == 2 -> {
                val tvTag = holder.getView<TextView>(R.id.tvTag)
                setIconFont(
                    tvTag, context.getString(R.string.bukexuan), context.resources
                        .getColor(R.color.red_F44C4C))
                holder.setText(R.id.tvTagText, "不可选择项")
            }
            item.itemType == 1 -> {
                val richText = SpannableStringBuilder()

                // A null or empty group becomes "" so that the template does not print "null"; the
                // title then starts with just the full-width colon, e.g. "：name".
                var optionGroup = item.optionGroup
                if (TextUtils.isEmpty(optionGroup)) {
                    optionGroup = ""
                }
                richText.append("$optionGroup：")

                // The span covers only this piece, from 0 to its own length, before it is
                // appended, so the group prefix keeps the default text color.
                val contentText = SpannableString(item.optionName ?: "")
                contentText.setSpan(ForegroundColorSpan(
                    Color.parseColor("#333333")), 0,
                    contentText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                richText.append(contentText)

                // A model, when present, is appended as a lighter suffix at 87% size. For example,
                // group "A", name "B" and model "C" give "A：B/C", and an empty model gives "A：B".
                val rSubTitle = if (TextUtils.isEmpty(item.model)) "" else "/" + item.model
                val subTitle = SpannableString(rSubTitle)
                subTitle.setSpan(ForegroundColorSpan(Color.parseColor("#8e8e8e")), 0,
                    subTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                subTitle.setSpan(RelativeSizeSpan(0.87f), 0, subTitle.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                richText.append(subTitle)


                holder.setText(R.id.tvTitle, richText)

                // Machine name and tonnage are joined by a hyphen, e.g. "X-200"; a null machine
                // name leaves just "-200".
                holder.setText(R.id.tvOption,
                    "${item.machineName ?: ""}-${item.tonnage}")
                val tvDiscount = holder.getView<TextView>(R.id.tvDiscount)
                // The price goes through setFontText here, while type 3 sets it as a plain
                // struck-through span instead.
                setFontText(tvDiscount, true, AppUtils.formatPrice(item.price, true, true))
            }
            // Builds the same title as type 1. Each of the three texts then gets its own
            // strikethrough over its full length.
            item.itemType == 3 -> {
                val richText = SpannableStringBuilder()

                var optionGroup = item.optionGroup
                if (TextUtils.isEmpty(optionGroup)) {
                    optionGroup = ""
                }
                richText.append("$optionGroup：")

                val contentText = SpannableString(
                    if (TextUtils.isEmpty(item.optionName))
                        ""
                    else item.optionName)
                contentText.setSpan(ForegroundColorSpan(
                    Color.parseColor("#333333")), 0,
                    contentText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                richText.append(contentText)

                val rSubTitle = if (TextUtils.isEmpty(item.model)) "" else "/" + item.model
                val subTitle = SpannableString(rSubTitle)
                subTitle.setSpan(ForegroundColorSpan(Color.parseColor("#8e8e8e")), 0,
                    subTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                subTitle.setSpan(RelativeSizeSpan(0.87f), 0, subTitle.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                richText.append(subTitle)
                // Applied after all three pieces are appended so that it spans the whole title;
                // the earlier color and size spans stay in place underneath.
                richText.setSpan(StrikethroughSpan(), 0, richText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.setText(R.id.tvTitle, richText)

                val originText = SpannableStringBuilder().append(
                    "${item.machineName ?: ""}-${item.tonnage}")
                originText.setSpan(StrikethroughSpan(), 0, originText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.setText(R.id.tvOption, originText)

                // The formatted price is wrapped in a builder so that a span can be attached;
                // setText then receives the styled CharSequence.
                val discountText = SpannableStringBuilder().append(
                    AppUtils.formatPrice(item.price, true, true))
                discountText.setSpan(StrikethroughSpan(), 0, discountText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.setText(R.id.tvDiscount, discountText)
            }
        }
    }
}
