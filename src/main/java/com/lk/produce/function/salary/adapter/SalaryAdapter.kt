/*
 * Binds each salary row's field value and local money amount into a list cell, with load-more
 * support from LoadMoreModule.
 */
package com.lk.produce.function.salary.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.salary.entity.SalaryEntity
import app.common2.setFontText
import com.chad.library.adapter.base.module.LoadMoreModule
import java.math.BigDecimal

internal class SalaryAdapter(layoutResId: Int) : BaseQuickAdapter<SalaryEntity.KeyValueListDTO, BaseViewHolder>(layoutResId), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SalaryEntity.KeyValueListDTO) {
        holder.setText(R.id.title_value_tv, item.fieldValue)
        val localMoney = item.localMoney
        // A BigDecimal is shown without trailing zeros and never in exponent form, for example
        // 1200.50 becomes "1200.5" and 1200.00 becomes "1200". Any other value is shown through
        // toString.
        if (localMoney is BigDecimal) {
            val textView = holder.getView<TextView>(R.id.price_tv)
            textView.setFontText(false, localMoney.stripTrailingZeros().toPlainString())
        } else {
            val textView = holder.getView<TextView>(R.id.price_tv)
            textView.text = item.localMoney.toString()
        }
    }
}
