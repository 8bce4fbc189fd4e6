/*
 * Builds the option-configuration dialog: onCreate groups draft.optionList into draft.groupDTOS.
 * GroupAdapter2 then renders one row per group and hosts a nested ProductAdapter2 list of that
 * group's lines. Taps in the nested list are handled in GroupAdapter2, which holds the draft whose
 * id goes into every posted event. After the first layout pass, adjustWidth caps the full-width
 * window at a maximum width.
 */
package quotation.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common2.setFontText
import org.greenrobot.eventbus.EventBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.widget.MaxHeightRecyclerView
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.quotation.entity.DraftsDTO
import com.lk.produce.function.quotation.entity.LineRemoveParam
import com.lk.produce.function.quotation.entity.SurroundParam
import java.math.BigDecimal
import app.common2.AppUtils
import app.common2.DensityUtils

/**
 * Shows a draft's option lines grouped by optionGroup, each group with its total. Quantity,
 * spec-edit and delete taps are passed to EventBus.getDefault().post as SurroundParam or LineRemoveParam values.
 */
class OptionProductDialog(context: Context, val draft: DraftsDTO)  : Dialog(context, R.style.matchDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_option_config)
        window?.run {
            attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                window?.attributes = this
            }
        }
        // Posting defers the width check until after layout, when getWidth() returns the measured
        // size instead of 0.
        findViewById<View>(android.R.id.content)?.let {
            it.post{
                 adjustWidth(this,it)
            }
        }
        val spanBui= SpannableStringBuilder("Tips:带有 标识的选配项，为自定义选配项。")
        val imageSpan = ImageSpan(context, R.drawable.icon_standard)
        // Index 7 is the space after "Tips:" and the next two characters, so the icon takes the
        // place of that space and covers no text.
        spanBui.setSpan(imageSpan,7,8,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tipTv).text=spanBui
        // Reset on every onCreate, so showing the dialog again rebuilds the groups instead of
        // appending duplicates.
        draft.groupDTOS = arrayListOf()
        val optionList = draft.optionList
        if (optionList != null) {
            for (line in optionList) {
                val groupDTOS: MutableList<DraftsDTO.GroupDTO> = draft.groupDTOS
                // Groups are found by title with a linear search, so they keep the order in which
                // their titles first appear: lines in groups A, B, A give A with two lines, then B
                // with one.
                val groups = groupDTOS.filter { it.title == line.optionGroup }
                var group = groups.getOrNull(0)
                if (group == null) {
                    group = DraftsDTO.GroupDTO()
                    draft.groupDTOS!!.add(group)
                }
                group.title = line.optionGroup
                val data = group.datas ?: arrayListOf()
                group.datas = data
                data.add(line)
            }
        }
        findViewById<MaxHeightRecyclerView>(R.id.config_rv).layoutManager = LinearLayoutManager(context)
        val adapter = GroupAdapter2(draft,draft.groupDTOS?: arrayListOf())
        findViewById<MaxHeightRecyclerView>(R.id.config_rv).adapter = adapter
        adapter.setList(draft.groupDTOS?: arrayListOf())
    }

    class GroupAdapter2 constructor(parent: DraftsDTO,data: MutableList<DraftsDTO.GroupDTO>):BaseQuickAdapter<DraftsDTO.GroupDTO, BaseViewHolder>(R.layout.item_option_dialog_product,data) {
        var draft = parent
        override fun convert(holder: BaseViewHolder, item: DraftsDTO.GroupDTO) {
            holder.setVisible(R.id.top_v,holder.adapterPosition!=0)
            holder.getView<ImageView>(R.id.edit_product).visibility=View.GONE
            holder.setText(R.id.product_name_tv,item.title)
            try {
                // A null optionAmount counts as zero, so amounts 12.50, null and 3 give 15.50. Any
                // exception here is printed, and the price view keeps whatever text it had.
                var price = BigDecimal.ZERO
                item.datas.forEach {
                    val amount = it.optionAmount?: BigDecimal(0)
                    price=price.add(amount)
                }
                holder.getView<TextView>(R.id.product_price_tv).setFontText(true,
                    AppUtils.formatDecimal(price, true, true))
            }catch (e: java.lang.Exception){e.printStackTrace()}
            val recyclerView = holder.getView<RecyclerView>(R.id.product_rv)
            // Rows are recycled, so a nested list that already has a ProductAdapter2 only gets new
            // data, and its layout manager, adapter and click listener are created once per nested
            // view.
            if (recyclerView.adapter is ProductAdapter2) {
                val adapter = recyclerView.adapter as ProductAdapter2
                adapter.setList(item.datas ?: arrayListOf())
            } else {
                recyclerView.layoutManager = LinearLayoutManager(context)
                val adapter = ProductAdapter2()
                adapter.setOnItemChildClickListener { baseAdapter, view, position ->
                    val data = baseAdapter.getItemOrNull(position)
                    if (data !is DraftsDTO.LinesDTO){return@setOnItemChildClickListener}
                    when (view.id) {
                        // At quantity 1 the minus button is disabled and nothing is posted, so
                        // this button never asks for less than 1. Otherwise SurroundParam carries
                        // the quantity minus one.
                        R.id.amount_sub_tv ->{
                            if (data.optionQty == 1){
                                if (data.optionQty!! - 1<=0){
                                    view.isEnabled=false
                                    return@setOnItemChildClickListener
                                }
                                view.isEnabled=true
                            }
                            EventBus.getDefault().post(SurroundParam(draft.id,data.optionId,if (view.id==R.id.amount_sub_tv) data.optionQty!! - 1 else data.optionQty!! + 1))
                        }
                        // Posts the quantity plus one. The dialog does not change optionQty
                        // itself.
                        R.id.amount_add_tv -> {
                            EventBus.getDefault().post(SurroundParam(draft.id,data.optionId,if (view.id==R.id.amount_sub_tv) data.optionQty!! - 1 else data.optionQty!! + 1))
                        }
                        // Spec edit sends type 1 with the whole line, while delete sends type 0
                        // with only the option id.
                        R.id.spec_edit_tv -> {
                            EventBus.getDefault().post(LineRemoveParam(1,data,draft.id))
                        }
                        R.id.delete_product -> {
                            EventBus.getDefault().post(LineRemoveParam(0,data.optionId,draft.id))
                        }
                    }
                }
                recyclerView.adapter = adapter
                adapter.setList(item.datas ?: arrayListOf())
            }
        }
    }
    companion object {
        fun adjustWidth(
            dialog: OptionProductDialog,
            view: View
        ) {
            // Width is capped only when the laid-out content is wider than DensityUtils.dp2px of
            // 550. If that gives 1100 px and the content is 2000 px wide, the window becomes 1100
            // px wide and centered; at 1000 px nothing changes.
            var maxWidth = DensityUtils.dp2px(dialog.getContext(),550f)
            if (view.getWidth()>maxWidth){
                dialog?.window?.run {
                    attributes?.apply {
                        width = maxWidth
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                        gravity = Gravity.CENTER
                        dialog.window?.attributes = this
                    }
                }
            }
        }
    }

    /**
     * The registered child views route their taps to the listener set in GroupAdapter2.
     */
    class ProductAdapter2(): BaseQuickAdapter<DraftsDTO.LinesDTO, BaseViewHolder>(R.layout.item_dialog_option_product) {
        init {
            this.addChildClickViewIds(R.id.amount_sub_tv,R.id.amount_add_tv,R.id.delete_product,R.id.spec_edit_tv)
        }

        override fun convert(holder: BaseViewHolder, item: DraftsDTO.LinesDTO) {
            holder.setVisible(R.id.product_item_v, holder.adapterPosition != 0)
            val pre = if (item.status != null && item.status == 0) " ".repeat(2) else ""
            // Numbering comes from adapterPosition, so it restarts at 1 in each group, after a
            // two-space indent for lines with status 0.
            val spanBui=SpannableStringBuilder("$pre${holder.adapterPosition+1}.${item.optionName}")
            // Options created by the logged-in user show the icon on the first character. With no
            // indent a space is inserted to hold it; with an indent the first indent space is
            // covered. Status 0, third row and name X give "  3.X" with the icon over the first
            // space.
            if (item.customUserId == LoginHelper.userId) {
                if (pre.isEmpty()) spanBui.insert(0, " ")
                val imageSpan = ImageSpan(context, R.drawable.icon_standard)
                spanBui.setSpan(imageSpan,0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            holder.setText(R.id.spec_tv, spanBui)
            // Only the formatted unit price is dark and bold; the label before it keeps the view's
            // own style.
            holder.getView<TextView>(R.id.price_tv).setFontText(false, SpannableStringBuilder("单价：").append(SpannableString(
                AppUtils.formatDecimal(item.optionUnitPrice, true, true)).also {
                it.setSpan(ForegroundColorSpan(Color.parseColor("#333333")),0,it.length,Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                it.setSpan(StyleSpan(Typeface.BOLD),0,it.length,Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }))
            holder.getView<TextView>(R.id.amount_price_tv).setFontText(true, AppUtils.formatDecimal(item.optionAmount, true, true))
            holder.setText(R.id.amount_tv,"x" + item.optionQty)
            // Re-enabled on every bind, so a minus button disabled at quantity 1 becomes active
            // again after rebinding, and the tap handler disables it again.
            holder.getView<View>(R.id.amount_sub_tv).isEnabled = true
            holder.setText(R.id.style_sheet_tv,"规格：${item.model}")
            holder.setGone(R.id.style_sheet_tv,item.model==null || item.model!!.isEmpty())
        }

    }
}
