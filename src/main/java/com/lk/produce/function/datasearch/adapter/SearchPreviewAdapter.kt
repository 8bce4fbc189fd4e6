/*
 * Binds the hot-search ranking list, where each row shows a 1-based rank, the keyword and a
 * formatted count. The rank comes from the holder's adapter position. It sets the color of the
 * rank number and decides whether the keyword gets a trailing icon.
 */
package com.lk.produce.function.datasearch.adapter

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.datasearch.entity.HotSearchEntity
import app.common2.setFontText

class SearchPreviewAdapter: BaseQuickAdapter<HotSearchEntity, BaseViewHolder>(R.layout.search_preview_item) {

    override fun convert(holder: BaseViewHolder, item: HotSearchEntity) {
        // Adding 1 turns position 0 into rank "1"; the boolean passed to setFontText differs
        // between the rank view and the count view.
        setFontText(holder.getView(R.id.word_order_tv), true, (holder.adapterPosition + 1).toString())
        holder.getView<TextView>(R.id.word_order_tv).setTextColor(getRankColor(holder.adapterPosition + 1))
        holder.getView<TextView>(R.id.keyword_tv).text = buildRankText(holder.adapterPosition + 1, item.keyWord)
        setFontText(holder.getView(R.id.count_tv), false, context.getString(R.string.text_he_count_suffix, item.count))
    }

    /**
     * The literals exceed Int.MAX_VALUE, so Kotlin types them as Long, and toInt keeps the same 32
     * ARGB bits; 0xFF_333333, for example, becomes a negative Int that TextView reads as an opaque
     * color. Ranks 1 to 3 each get their own color, and every other rank gets the fallback.
     */
    fun getRankColor(rank: Int) = when (rank) {
        1 -> 0xFF_FFD700
        2 -> 0xFF_C0C0C0
        3 -> 0xFF_B87333
        else -> 0xFF_333333
    }.toInt()

    @SuppressLint("UseCompatLoadingForDrawables")
    fun buildRankText(rank: Int, keyword: String?): CharSequence? {
        // Ranks above 3 get the keyword back unchanged, which may be null.
        val showIcon = !(rank > 3)
        if (!showIcon) {
            return keyword
        }
        val sb: SpannableStringBuilder = SpannableStringBuilder(keyword ?: "").append(' ')
        // This single space is the character the ImageSpan replaces. Rank 1 uses ic_good, and
        // ranks 2 and 3 use ic_bad, so rank 2 yields "keyword " followed by the icon.
        val ssb: SpannableStringBuilder = SpannableStringBuilder(" ")
        val drawableSize = context.resources.getDimensionPixelSize(R.dimen.iconSizeSmall)
        val drawable: Drawable? = context.getDrawable(if (rank == 1) R.drawable.ic_good else R.drawable.ic_bad)
        // Without a drawable the text simply ends in two spaces.
        if (drawable != null) {
            drawable.setBounds(0, 0, drawableSize, drawableSize)
            ssb.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        sb.append(ssb)
        return sb
    }

}
