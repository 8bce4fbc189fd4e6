/*
 * Renders one quotation draft as a multi-type list: a draft header row (type 0), a machine row
 * (type 1) with nested option groups and option lines plus editable transport, software and
 * discount fields, and a row (type 3) that hosts one CustomInfoFragment. The machine row mostly
 * reads the adapter-level draftsDTO field rather than the bound item. Its three discount controls
 * (slider, discount amount and final price) write into that field's temp values and redraw one
 * another through refreshDiscountFields. Listeners are attached once per view holder in
 * onItemViewHolderCreated, while convert fills in values on every bind. Quantity changes and line
 * removals are not applied here; they are posted on EventBus as SurroundParam and LineRemoveParam.
 */
package com.lk.produce.function.quotation.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.quotation.entity.DraftsDTO
import com.lk.produce.function.quotation.entity.LineRemoveParam
import com.lk.produce.function.quotation.entity.SurroundParam
import com.lk.produce.function.quotation.fragment.CustomInfoFragment
import app.common2.setFontText
import quotation.dialog.StandardDialog
import java.math.BigDecimal
import java.math.RoundingMode
import app.common2.AppUtils
import app.common2.ViewBindings
import app.common2.FragmentUtils
import app.common2.ListUtils
import app.common2.RecyclerDividers
import app.common2.SimpleTextWatcher

/**
 * 订单详情列表
 */
class OrderListDetailAdapter(
    private val parentFragment: Fragment,
    private val draftId: Int? = null,
    var draftsDTO: DraftsDTO = DraftsDTO()
) : BaseMultiItemQuickAdapter<DraftsDTO, BaseViewHolder>(null) {

    /**
     * One fragment instance is shared by every type 3 row. convert only schedules adding it while
     * it is not yet added, and it passes the current draft to it on every bind.
     */
    val customInfoFragment = CustomInfoFragment()

    init {
        // Type 0 is the draft header row. Type 2 is registered with a layout but has no branch in
        // convert, so its views show whatever the layout defines.
        addItemType(
            0,
            R.layout.activity_quotation_item_draft
        )
        addItemType(1, R.layout.activity_quotation_item_machine_order) // 塑机

        addItemType(2, R.layout.activity_quotation_item_custom) // 配件
        addItemType(
            3,
            R.layout.activity_quotation_item_custom_info
        ) // 自定义
        // Taps on these views go to the adapter's item-child click listener. The nested
        // ProductAdapter registers its own buttons separately.
        addChildClickViewIds(
            R.id.ll_sub,
            R.id.iv_sub,
            R.id.tv_add_custom_part,
            R.id.tv_discount_rules,
            R.id.ll_draft,
            R.id.ll_add,
            R.id.tv_standard,
            R.id.iv_annex,
            R.id.tv_delete_draft,
            R.id.tv_edit_draft
        )
    }

    /**
     * Binds a row by item type. The machine branch takes almost every value from the adapter's
     * draftsDTO field, but takes the slider rate and the approval label from the bound item's
     * totalAmountRate and discountRate.
     */
    override fun convert(holder: BaseViewHolder, item: DraftsDTO) {
        // Any exception while binding is printed and swallowed, so a failing row is left partly
        // bound instead of stopping the list.
        try {
            if (item.itemType == 0) {
                // The header's ll_sub part is hidden when the shown draft is the one named by
                // draftId. When draftId is null it is hidden only if the draft id is also null.
                holder.setGone(R.id.ll_sub, draftsDTO.id == draftId)
            } else if (item.itemType == 1) {
                holder.setText(
                    R.id.tv_title,
                    draftsDTO.categoryMachineName
                )
                holder.setText(
                    R.id.tv_tonnage,
                    "吨位：" + draftsDTO.categoryTonnageName
                )

                // 机器折前单价
                val tvDiscountPrePrice =
                    holder.getView<TextView>(R.id.tv_discount_pre_price)

                // 机器折前单价
                val unitPriceSpan: SpannableStringBuilder =
                    SpannableStringBuilder("单价：")
                // The label text stays plain, and the formatted price is appended with bold
                // dark-grey spans that cover the whole price text.
                var unitPriceText: String? =
                    AppUtils.formatDecimal(
                        draftsDTO.machineUnitPrice,
                        true,
                        true
                    )
                val unitPriceSpannable =
                    SpannableString(unitPriceText)
                unitPriceSpannable.setSpan(
                    ForegroundColorSpan(
                        Color.parseColor(
                            "#333333"
                        )
                    ), 0, unitPriceSpannable.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                unitPriceSpannable.setSpan(
                    StyleSpan(Typeface.BOLD), 0,
                    unitPriceSpannable.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                unitPriceSpan.append(unitPriceSpannable)
                tvDiscountPrePrice.setFontText(false, unitPriceSpan)

                holder.setText(
                    R.id.tv_qty,
                    draftsDTO.machineQty.toString()
                )
                // The minus button is active only above quantity 1, and a null quantity counts as
                // 0, so the machine count cannot be lowered below 1 from here.
                holder.getView<ImageView>(R.id.iv_sub)
                    .setEnabled(if ((draftsDTO.machineQty ?: 0) > 1) true else false)
                var unitPrice: BigDecimal? =
                    draftsDTO.machineUnitPrice
                if (unitPrice == null) {
                    unitPrice = BigDecimal.ZERO
                }
                // Subtotal is unit price × machine quantity, with a missing unit price counted as
                // 0; for example 125000 × 2 = 250000.
                val subtotal =
                    unitPrice!!.multiply(BigDecimal(draftsDTO.machineQty))
                holder.getView<TextView>(R.id.tv_amount).setFontText(
                    true,
                    AppUtils.formatDecimal(subtotal, true, true)
                )

                // The group header is hidden when groupDTOS is null or empty; the nested list
                // still gets an empty list in that case.
                val recyclerView =
                    holder.getView<RecyclerView>(R.id.recycler_view)
                // 标题转换条件显示
                holder.setGone(
                    R.id.ll_group,
                    (if (draftsDTO.groupDTOS == null) ArrayList() else draftsDTO.groupDTOS).isEmpty()
                )
                var groupAdapter: GroupAdapter
                // The nested group adapter is created once per recycled RecyclerView and reused
                // afterwards. On reuse its parentDraft must be replaced, because the click
                // handlers of its rows read parentDraft at click time.
                if (recyclerView.adapter !is GroupAdapter) {
                    recyclerView.setLayoutManager(LinearLayoutManager(context))
                    groupAdapter = GroupAdapter(
                        draftsDTO,
                        if (draftsDTO.groupDTOS == null) ArrayList() else draftsDTO.groupDTOS
                    )
                    recyclerView.setAdapter(groupAdapter)
                    groupAdapter.setList(if (draftsDTO.groupDTOS == null) ArrayList() else draftsDTO.groupDTOS)
                } else {
                    groupAdapter =
                        recyclerView.getAdapter() as GroupAdapter
                    groupAdapter.parentDraft = draftsDTO
                    groupAdapter.setList(if (draftsDTO.groupDTOS == null) ArrayList() else draftsDTO.groupDTOS)
                }

                // 标品总价
                val tvStandardPrice =
                    holder.getView<TextView>(R.id.tv_standard_price)
                // payAmount is shown as the standard-product total and is also the base that every
                // discount calculation adds to.
                val payString =
                    AppUtils.formatDecimal(draftsDTO.payAmount, true, true)
                tvStandardPrice.setFontText(false, payString)

                val etTransportPrice =
                    holder.getView<EditText>(R.id.et_transport_price)
                // Each bind copies the stored transport price into its temp copy. The watcher then
                // writes typed values into transportPrice of the item at this position, storing
                // empty or non-numeric text as 0.
                draftsDTO.tempTransportPrice = draftsDTO.transportPrice
                // stripTrailingZeros followed by toPlainString shows 1500.00 as "1500" rather than
                // "1.5E+3".
                val transportPriceText: String? =
                    (draftsDTO.transportPrice ?: BigDecimal.ZERO).stripTrailingZeros()?.toPlainString()
                etTransportPrice.setFontText(true, transportPriceText)

                // 软件费
                val etSoftwarePrice =
                    holder.getView<EditText>(R.id.et_software_price)
                // Software price follows the same copy, display and write-back rules as the
                // transport price.
                draftsDTO.tempSoftwarePrice = draftsDTO.softwarePrice
                val softwarePriceText: String? =
                    (draftsDTO.softwarePrice ?: BigDecimal.ZERO).stripTrailingZeros()
                        ?.toPlainString()
                etSoftwarePrice.setFontText(true, softwarePriceText)

                // 优惠信息（提成比利用）
                val tempAmountRate: BigDecimal =
                    (item.totalAmountRate ?: BigDecimal.ZERO).multiply(BigDecimal(100))

                // 提成比变更
                val seekBar = holder.getView<SeekBar>(R.id.seekRate)
                // totalAmountRate is a fraction of 1 that is scaled to percent and truncated; for
                // example 0.855 → 85.5 → 85 on the slider and "85%" in the label.
                seekBar.setProgress(tempAmountRate.toInt())
                val tvCommissionRate =
                    holder.getView<TextView>(R.id.tv_commission_rate)
                tvCommissionRate.setText(tempAmountRate.toInt().toString() + "%")

                // 通用优惠折让逻辑
                draftsDTO.tempDiscountAmount =
                    if (draftsDTO.discountAmount == null) BigDecimal.ZERO else draftsDTO.discountAmount
                // A missing discountRate is filled in on the draft itself, from totalAmountRate or
                // from 1 if that is also missing, so later binds see it as already set.
                if (draftsDTO.discountRate == null) {
                    draftsDTO.discountRate =
                        if (draftsDTO.totalAmountRate == null) BigDecimal.ONE else draftsDTO.totalAmountRate
                }
                draftsDTO.tempDiscountRate = draftsDTO.discountRate
                // The temp discount and final price are assigned before their EditTexts receive
                // text. The watchers attached in onItemViewHolderCreated then find the text equal
                // to the temp values and skip recalculating during binding.
                val tempDiscountAmount: String? =
                    draftsDTO.tempDiscountAmount?.stripTrailingZeros()
                        ?.toPlainString()
                val etDiscountAmount =
                    holder.getView<EditText>(R.id.et_discount_amount)
                etDiscountAmount.setFontText(true, tempDiscountAmount)
                // Discounts are held as negative amounts (the slider always produces one), so the
                // final price starts as payAmount plus the stored discount; for example 10000 +
                // (−500) = 9500.
                draftsDTO.tempFinalPriceAmount =
                    (draftsDTO.payAmount ?: BigDecimal.ZERO).add(
                        if (draftsDTO.discountAmount == null) BigDecimal.ZERO else draftsDTO.discountAmount
                    )
                val etDiscountPrice =
                    holder.getView<EditText>(R.id.et_discount_price)
                etDiscountPrice.setFontText(
                    true,
                    draftsDTO.tempFinalPriceAmount.stripTrailingZeros()?.toPlainString()
                )

                // Thresholds on the bound item's discountRate: at or below 0 gives the first
                // label, at or below 0.5 the second, above 1 the third, and anything above 0.5 up
                // to 1 gives an empty text. For example 0.3 shows the second label and 0.8 shows
                // nothing. A null rate leaves the text as a previous bind set it.
                if (item.discountRate != null) {
                    val tvCommissionRecord =
                        holder.getView<TextView>(R.id.tv_commission_record)
                    tvCommissionRecord.setText(
                        if (item.discountRate
                                .compareTo(BigDecimal(0)) <= 0
                        ) "【要总经理审批】"
                        else if (item.discountRate
                                .compareTo(BigDecimal(0.5)) <= 0
                        ) "【要销售总监审批】"
                        else if (item.discountRate
                                .compareTo(BigDecimal(1)) > 0
                        ) "【成功后有提成】"
                        else ""
                    )
                }

                // 总计
                val tvTotalPrice =
                    holder.getView<TextView>(R.id.tv_total_price)
                // This shows the stored totalAmount, not the temp final price, and
                // refreshDiscountFields never touches it, so it changes only when the row is
                // rebound.
                val finalPriceString =
                    AppUtils.formatDecimal(draftsDTO.totalAmount, true, true)
                tvTotalPrice.setFontText(true, finalPriceString)
                // totalAmountColor picks the colour: 1 gives orange, 2 gives color_01BEBE, and any
                // other value, including null, gives color_2B84FD.
                tvTotalPrice.setTextColor(
                    context.getColor(
                        if (draftsDTO.totalAmountColor == 1) R.color.color_alipay_orange
                        else if (draftsDTO.totalAmountColor == 2) R.color.color_01BEBE
                        else R.color.color_2B84FD
                    )
                )
            } else if (item.itemType == 3) {
                // 判断对应的fragment是否已经创建了
                if (!customInfoFragment.isAdded) {
                    // The transaction is posted so that it runs after the row view is attached. It
                    // finds its target container by view id, so the container must be in the
                    // parent fragment's view hierarchy when it runs.
                    holder.getView<View>(R.id.container).post {
                        FragmentUtils.replaceFragment(
                            parentFragment,
                            holder.getView<View>(R.id.container)
                                .getId(),
                            customInfoFragment,
                            false
                        )
                    }
                }
                // The draft is passed on every bind, including binds that happen before the posted
                // transaction has added the fragment.
                customInfoFragment.setDraft(draftsDTO, draftId)
            }
        } catch (e: Exception) {
            // The trace is only printed, and binding of the remaining views in this row stops at
            // the failing step.
            e.printStackTrace()
        }
    }

    /**
     * This runs once per created view holder, so listeners attached here are not duplicated when
     * holders are recycled. They look up their data through adapterPosition when an event fires
     * rather than capturing an item.
     */
    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        when (viewType) {
            1 -> {
                // 运费
                val etTransportPrice =
                    viewHolder.getView<EditText>(R.id.et_transport_price)
                etTransportPrice.addTextChangedListener(object :
                    SimpleTextWatcher() {
                    override fun afterTextChanged(s: Editable?) {
                        super.afterTextChanged(s)
                        // getItemOrNull returns null for position −1 or a stale index, and in that
                        // case no value is written.
                        val draftsDTO: DraftsDTO? =
                            getItemOrNull(viewHolder.adapterPosition)
                        if (draftsDTO != null) {
                            // Unlike the discount controls, this writes into the list item at the
                            // holder's position, not into the adapter's draftsDTO field.
                            draftsDTO.transportPrice =
                                s?.toString()
                                    ?.toBigDecimalOrNull()
                                    ?: BigDecimal.ZERO
                        }
                    }
                })
                // 软件费
                val etSoftwarePrice =
                    viewHolder.getView<EditText>(R.id.et_software_price)
                etSoftwarePrice.addTextChangedListener(object :
                    SimpleTextWatcher() {
                    override fun afterTextChanged(s: Editable?) {
                        super.afterTextChanged(s)
                        val draftsDTO: DraftsDTO? =
                            getItemOrNull(viewHolder.adapterPosition)
                        if (draftsDTO != null) {
                            draftsDTO.softwarePrice =
                                s?.toString()
                                    ?.toBigDecimalOrNull()
                                    ?: BigDecimal.ZERO
                        }
                    }
                })
                // The three discount listeners share the adapter's draftsDTO field and call
                // refreshDiscountFields, which rewrites the other controls. The cycle ends because
                // the slider ignores changes made in code and the watchers ignore text equal to
                // the current temp value.
                viewHolder.getView<SeekBar>(R.id.seekRate)
                    .setOnSeekBarChangeListener(
                        DiscountSeekBarListener(
                            viewHolder,
                            this
                        )
                    )
                // Typing a discount amount recalculates the final price and the slider position.
                viewHolder.getView<TextView>(R.id.et_discount_amount)
                    .addTextChangedListener(
                        DiscountAmountWatcher(
                            viewHolder,
                            this
                        )
                    )
                // Typing a final price recalculates the discount amount and the slider position.
                viewHolder.getView<TextView>(R.id.et_discount_price)
                    .addTextChangedListener(FinalPriceWatcher(viewHolder, this))
            }

            3 -> {
                val container =
                    viewHolder.getView<View>(R.id.container)
                // The fragment container loses its horizontal padding and keeps its top and bottom
                // padding.
                container.setPadding(0, container.paddingTop, 0, container.paddingBottom)
            }
        }
    }

    /**
     * Lists the option groups of the machine row, and each group row holds its own nested
     * ProductAdapter. parentDraft supplies the draft id sent with quantity and removal events.
     */
    private inner class GroupAdapter(
        parent: DraftsDTO, datas: MutableList<DraftsDTO.GroupDTO>
    ) : BaseQuickAdapter<DraftsDTO.GroupDTO, BaseViewHolder>(
        R.layout.activity_quotation_item_machine_group,
        datas
    ) {
        /**
         * This is reassigned by the outer convert when the RecyclerView is reused for another
         * bind.
         */
        var parentDraft: DraftsDTO

        init {
            this.parentDraft = parent // 初始化时设置parentDraft
        }

        /**
         * The top divider area is hidden only for the first group, and setVisible keeps its space
         * reserved.
         */
        override fun convert(holder: BaseViewHolder, item: DraftsDTO.GroupDTO) {
            // 设置分组标题和数量
            holder.setVisible(
                R.id.fl_top,
                holder.adapterPosition != 0
            )
            val tvStandards =
                holder.getView<ImageView>(R.id.tv_standards)
            // The standards button depends only on the group's first line. It is visible when that
            // line has standards and invisible when there are no lines.
            tvStandards.setVisibility(
                if (ListUtils.isEmpty(item.datas?.getOrNull(0)?.standards)) View.INVISIBLE else View.VISIBLE
            )
            // The handler reads the first line again at click time and opens the dialog with an
            // empty list when there is none.
            ViewBindings.setOnClick(tvStandards) { v: View? ->
                var firstLine: DraftsDTO.LinesDTO? = null
                if (item.datas != null) {
                    firstLine = item.datas.getOrNull(0)
                }
                val standardDTOS =
                    if (firstLine == null) null else firstLine.standards
                StandardDialog(
                    context,
                    if (standardDTOS == null) ArrayList() else standardDTOS
                )
                    .show()
            }
            holder.setText(R.id.tv_group_title, item.title)

            // 计算并显示当前组的所有子项总金额
            try {
                // The group total sums optionAmount over every line, counting null as 0; for
                // example 300 + null + 450 = 750. An exception here is caught, so only the total
                // is left unset.
                var groupTotalAmount = BigDecimal.ZERO
                for (line in item.datas) {
                    groupTotalAmount =
                        groupTotalAmount.add(if (line.optionAmount != null) line.optionAmount else BigDecimal(0))
                }
                holder.getView<TextView>(R.id.tv_group_total_amount).setFontText(
                    true,
                    AppUtils.formatDecimal(groupTotalAmount, true, true)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // 初始化子项RecyclerView
            val recyclerView = holder.getView<RecyclerView>(R.id.recycler_view_items)
            // An annex tap inside the nested list is reported to the outer adapter's item click
            // listener, using the position of the outer row that contains this nested
            // RecyclerView. Nothing is sent if that row has no position.
            RecyclerDividers.setAnnexClickListener(
                recyclerView
            ) { view: View? ->
                this@OrderListDetailAdapter.recyclerView.findContainingViewHolder(recyclerView)
                    ?.adapterPosition?.let { outerPosition ->
                        this@OrderListDetailAdapter.getOnItemClickListener()?.onItemClick(
                            this@OrderListDetailAdapter,
                            recyclerView,
                            outerPosition
                        )
                    }
            }
            // The child click listener is attached only when the ProductAdapter is created.
            // Because it reads parentDraft when tapped, it follows the GroupAdapter's current
            // parent after rebinding.
            if (recyclerView.adapter !is ProductAdapter) {
                recyclerView.setLayoutManager(LinearLayoutManager(context))
                // 创建子项适配器
                val productAdapter = ProductAdapter()
                // 添加子项点击事件
                productAdapter.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
                    val line: Any? =
                        adapter.getItemOrNull(position)
                    // Line clicks become EventBus posts only; this adapter never changes a
                    // quantity or removes a line itself.
                    if (line is DraftsDTO.LinesDTO) {
                        val model = line
                        if (view.getId() == R.id.iv_remove || view.getId() == R.id.iv_add) {
                            if (view.getId() == R.id.iv_remove) {
                                // Remove at quantity 1 disables the button and posts nothing, so
                                // an option cannot be reduced to 0 from here.
                                if (model.optionQty == 1) {
                                    if (model.optionQty - 1 <= 0) {
                                        view.isEnabled = false
                                        return@setOnItemChildClickListener
                                    }
                                    view.isEnabled = true
                                }
                            }
                            // Posts the requested quantity; for example 3 becomes 2 on remove and
                            // 4 on add.
                            EventBus.getDefault().post(
                                SurroundParam(
                                    parentDraft.id,
                                    model.optionId,
                                    if (view.getId() == R.id.iv_remove) model.optionQty - 1 else model.optionQty + 1
                                )
                            )
                        } else if (view.getId() == R.id.iv_delete) {
                            // Both removal events carry the draft id. The first argument 0 goes
                            // with the option id, and 1 goes with the whole line object.
                            EventBus.getDefault()
                                .post(
                                    LineRemoveParam(
                                        0,
                                        model.optionId,
                                        parentDraft.id
                                    )
                                )
                        } else if (view.getId() == R.id.iv_delete_line) {
                            EventBus.getDefault()
                                .post(
                                    LineRemoveParam(
                                        1,
                                        model,
                                        parentDraft.id
                                    )
                                )
                        }
                    }
                }
                recyclerView.setAdapter(productAdapter)
                // 设置子项数据
                productAdapter.setList(if (item.datas == null) ArrayList() else item.datas)
            } else {
                // On reuse only the list is replaced, and the child click listener set at creation
                // stays in place.
                val productAdapter = recyclerView.adapter as ProductAdapter
                productAdapter.setList(if (item.datas == null) ArrayList() else item.datas)
            }
        }
    }

    /**
     * Renders one option line with price, quantity, spec and the edit buttons, whose taps go to
     * the group's child click handler.
     */
    private inner class ProductAdapter :
        BaseQuickAdapter<DraftsDTO.LinesDTO, BaseViewHolder>(
            R.layout.activity_quotation_item_machine_product,
            null
        ) {
        init {
            addChildClickViewIds(
                R.id.iv_remove,
                R.id.iv_add,
                R.id.iv_delete,
                R.id.iv_delete_line
            )
        }

        /**
         * The tier divider is hidden only for the first line, and the numbering below uses the
         * same position plus 1.
         */
        override fun convert(holder: BaseViewHolder, item: DraftsDTO.LinesDTO) {
            // 设置子项标题和数量
            holder.setVisible(
                R.id.cl_tier,
                holder.adapterPosition != 0
            )
            // Line numbers start at 1. Status 0 lines and the current user's own lines get two
            // leading spaces, so the wrench ImageSpan over character 0 covers a space, not the
            // number.
            val spannableStringBuilder = SpannableStringBuilder(
                (if (item.status == 0 || item.customUserId == LoginHelper.userId) " ".repeat(2) else "")
                        + (holder.adapterPosition + 1).toString() + "." + item.optionName
            )

            // Only the current user's own lines get the wrench icon. Status 0 lines created by
            // others keep the two leading spaces but get no icon.
            if (item.customUserId == LoginHelper.userId) {
                spannableStringBuilder.setSpan(
                    ImageSpan(context, R.drawable.wrench),
                    0,
                    1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            holder.setText(R.id.tv_title, spannableStringBuilder)
            // 设置选项单价和总价
            val tvOptionPrice =
                holder.getView<TextView>(R.id.tv_option_price)
            val unitPriceSpan: SpannableStringBuilder =
                SpannableStringBuilder("单价：")
            val unitPriceText: String? =
                AppUtils.formatDecimal(item.optionUnitPrice, true, true)
            val unitPriceSpannable: SpannableString =
                SpannableString(unitPriceText)
            unitPriceSpannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#333333")),
                0,
                unitPriceSpannable.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            unitPriceSpannable.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                unitPriceSpannable.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            unitPriceSpan.append(unitPriceSpannable)
            tvOptionPrice.setFontText(
                false,
                unitPriceSpan
            )

            val tvOptionTotal =
                holder.getView<TextView>(R.id.tv_option_total)
            // The line total shows the stored optionAmount and is not recomputed from unit price
            // and quantity.
            val finalPriceString: String? =
                AppUtils.formatDecimal(item.optionAmount, true, true)
            tvOptionTotal.setFontText(true, finalPriceString)
            holder.setText(
                R.id.tv_option_qty,
                item.optionQty.toString() + ""
            )
            holder.setText(R.id.tv_model, "规格：" + item.model)
            // The spec row is hidden when model is null or empty, so the text set above is seen
            // only for a real value.
            holder.setGone(R.id.tv_model, item.model == null || item.model.isEmpty())
            // Both delete buttons are shown only for status 0 lines created by the current user.
            holder.setGone(
                R.id.iv_delete,
                !(item.customUserId == LoginHelper.userId && item.status == 0)
            )
            holder.setGone(
                R.id.iv_delete_line,
                !(item.customUserId == LoginHelper.userId && item.status == 0)
            )
            // Same rule as the machine row: the minus button is enabled only above quantity 1.
            holder.getView<ImageView>(R.id.iv_remove)
                .setEnabled(if (item.optionQty > 1) true else false)
        }
    }

    /**
     * Turns the slider position into a negative discount based on maxFloatPrice. It updates the
     * temp discount and final price of the adapter's draftsDTO.
     */
    private class DiscountSeekBarListener(
        private val holder: BaseViewHolder,
        private val adapter: OrderListDetailAdapter
    ) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(
            seekBar: SeekBar, progress: Int, fromUser: Boolean
        ) {
            // Only user drags recalculate. refreshDiscountFields sets the progress in code, which
            // arrives with fromUser false and so does not loop back here.
            if (fromUser) {
                // −1 means the holder is no longer bound to an adapter position.
                if (holder.adapterPosition == -1) return
                // seekbar 变化重新计算
                val discount =
                    (if (adapter.draftsDTO.maxFloatPrice == null) BigDecimal.ZERO else adapter.draftsDTO.maxFloatPrice).multiply(
                        BigDecimal(100 - progress)
                    ).divide(BigDecimal(100), RoundingMode.HALF_EVEN)
                        .multiply(BigDecimal(-1))
                // discount = −maxFloatPrice × (100 − progress) / 100, rounded HALF_EVEN at the
                // scale of the product, and a null maxFloatPrice gives 0. For example,
                // maxFloatPrice 2000 gives −400 at progress 80 and 0 at progress 100.
                adapter.draftsDTO.tempDiscountAmount = discount
                // The final price follows as payAmount plus the discount; for example 10000 +
                // (−400) = 9600.
                adapter.draftsDTO.tempFinalPriceAmount =
                    (adapter.draftsDTO.payAmount ?: BigDecimal.ZERO)
                        .add(adapter.draftsDTO.tempDiscountAmount ?: BigDecimal.ZERO)
                // ui刷新
                adapter.refreshDiscountFields(
                    holder,
                    progress,
                    adapter.draftsDTO.tempDiscountAmount,
                    adapter.draftsDTO.tempFinalPriceAmount
                )
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    /**
     * Handles a typed discount amount, from which the final price and slider position are derived.
     */
    private class DiscountAmountWatcher(
        private val holder: BaseViewHolder, private val adapter: OrderListDetailAdapter
    ) : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?, start: Int, count: Int, after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?, start: Int, before: Int, count: Int
        ) {
        }

        override fun afterTextChanged(s: Editable?) {
            if (holder.adapterPosition == -1) return
            // Empty or non-numeric text counts as a discount of 0.
            var discount =
                s.toString().toBigDecimalOrNull()
            if (discount == null) discount = BigDecimal.ZERO
            // compareTo ignores scale, so "400" matches 400.00. When the text equals the temp
            // value, the rewrites from refreshDiscountFields and convert end without another
            // recalculation.
            if (adapter.draftsDTO.tempDiscountAmount.compareTo(discount) != 0) {
                adapter.draftsDTO.tempDiscountAmount = discount
                adapter.draftsDTO.tempFinalPriceAmount =
                    (adapter.draftsDTO.payAmount ?: BigDecimal.ZERO)
                        .add(adapter.draftsDTO.tempDiscountAmount ?: BigDecimal.ZERO)

                val maxFloatPrice = adapter.draftsDTO.maxFloatPrice
                // Progress inverts the slider formula as (1 + discount / maxFloatPrice) × 100,
                // with the ratio rounded to two places. For example −400/2000 = −0.20 → 80, and
                // −333/2000 = −0.1665 → −0.17 → 83. With no maxFloatPrice, or a zero one, the
                // slider's current value is kept, so no division by zero happens. Results can fall
                // outside 0..100.
                val progress = if (maxFloatPrice == null || maxFloatPrice.signum() == 0)
                    holder.getView<SeekBar>(R.id.seekRate).progress
                else BigDecimal(1).add(
                    adapter.draftsDTO.tempDiscountAmount.setScale(2, RoundingMode.HALF_EVEN)
                        .divide(
                            maxFloatPrice, RoundingMode.HALF_EVEN
                        )
                ).multiply(BigDecimal(100)).toInt()
                // The temp values are already updated before this call, so the text rewrites it
                // causes match them and stop.
                adapter.refreshDiscountFields(
                    holder,
                    progress,
                    adapter.draftsDTO.tempDiscountAmount,
                    adapter.draftsDTO.tempFinalPriceAmount
                )
            }
        }
    }

    /**
     * Handles a typed final price, the third way of setting the discount.
     */
    private class FinalPriceWatcher(
        private val holder: BaseViewHolder, private val adapter: OrderListDetailAdapter
    ) : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?, start: Int, count: Int, after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?, start: Int, before: Int, count: Int
        ) {
        }

        override fun afterTextChanged(s: Editable?) {
            if (holder.adapterPosition == -1) return
            // ui变化重新计算
            var finalPrice =
                s.toString().toBigDecimalOrNull()
            if (finalPrice == null) finalPrice = BigDecimal.ZERO
            // Same equality check as the discount watcher, compared here against the temp final
            // price.
            if (adapter.draftsDTO.tempFinalPriceAmount.compareTo(finalPrice) != 0) {
                adapter.draftsDTO.tempFinalPriceAmount = finalPrice
                // A typed final price sets the discount to the final price minus payAmount
                // (null counted as zero), then derives progress from that discount.
                adapter.draftsDTO.tempDiscountAmount = finalPrice!!.subtract(
                    adapter.draftsDTO.payAmount ?: BigDecimal.ZERO
                )
                val maxFloatPrice = adapter.draftsDTO.maxFloatPrice
                // Uses the same progress formula. For example, payAmount 10000 and a typed 9500
                // give a discount of −500, and with maxFloatPrice 2000 the progress is (1 − 0.25)
                // × 100 = 75.
                val progress = if (maxFloatPrice == null || maxFloatPrice.signum() == 0)
                    holder.getView<SeekBar>(R.id.seekRate).progress
                else BigDecimal(1).add(
                    adapter.draftsDTO.tempDiscountAmount.setScale(2, RoundingMode.HALF_EVEN)
                        .divide(
                            maxFloatPrice, RoundingMode.HALF_EVEN
                        )
                ).multiply(BigDecimal(100)).toInt()
                adapter.refreshDiscountFields(
                    holder,
                    progress,
                    adapter.draftsDTO.tempDiscountAmount,
                    adapter.draftsDTO.tempFinalPriceAmount
                )
            }
        }
    }

    /**
     * Writes the derived values back into one row's three discount controls and stores the rate as
     * a fraction on the adapter's draftsDTO. Setting the EditText texts fires their watchers
     * again, and the equality checks stop them there.
     */
    private fun refreshDiscountFields(
        holder: BaseViewHolder,
        progress: Int?, discountAmount: BigDecimal?, finalPrice: BigDecimal?
    ) {
        // A null progress counts as 0. The label shows the rate unclamped, such as "−50%", while
        // the slider is clamped to 0..100. tempDiscountRate keeps the unclamped value, so 80 →
        // 0.80 and −50 → −0.50.
        val rate = progress ?: 0
        // 百分比显示
        holder.getView<TextView>(R.id.tv_commission_rate)
            .text = "$rate%"
        // 滑块
        holder.getView<SeekBar>(R.id.seekRate)
            .progress = if (rate < 0) 0 else if (rate > 100) 100 else rate
        // 优惠百分比
        draftsDTO.tempDiscountRate =
            BigDecimal(rate).setScale(2).divide(BigDecimal(100), RoundingMode.HALF_EVEN)
        // 最终金额
        val etDiscountPrice =
            holder.getView<EditText>(R.id.et_discount_price)
        etDiscountPrice.setFontText(
            true,
            finalPrice?.stripTrailingZeros()?.toPlainString()
        )
        // The caret is moved to the end only in a focused field, so input being typed there
        // continues after the rewritten text.
        if (etDiscountPrice.isFocused) {
            etDiscountPrice.setSelection(etDiscountPrice.length())
        }
        // 优惠(折让)金额
        val etDiscountAmount =
            holder.getView<EditText>(R.id.et_discount_amount)
        etDiscountAmount.setFontText(
            true,
            discountAmount?.stripTrailingZeros()?.toPlainString()
        )
        if (etDiscountAmount.isFocused) {
            etDiscountAmount.setSelection(etDiscountAmount.length())
        }
    }
}
