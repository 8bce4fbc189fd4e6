/*
 * Binds approval list items, each an order card holding a horizontal RecyclerView of its products.
 * The outer convert fills the order fields and caches the joined product company names on the
 * item. It then either reuses the ProductItemAdapter already attached to a recycled row or builds
 * one with a layout manager, a spacing decoration and the outer adapter's click listeners. The
 * inner adapter decides for each product whether it is shown as a shipment or a production order,
 * then maps that mode's status code to a label and color. Inner clicks reach only the listeners
 * the outer adapter had when the nested adapter was created.
 */
package com.lk.produce.function.orderApprove.adapter

import com.lk.produce.R
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.function.orderApprove.entity.ApproveListItemDTO
import com.chad.library.adapter.base.module.LoadMoreModule
import app.common2.BaseApp
import app.common2.DensityUtils
import app.common2.RecyclerDividers

class ApproveListAdapter : BaseQuickAdapter<ApproveListItemDTO, BaseViewHolder>(R.layout.layout_approve_list_item),
    LoadMoreModule {
    /**
     * 10dp is converted to pixels once, through the application instance. It is used as the gap
     * between neighbouring product cards.
     */
    private val itemSpacing = DensityUtils.dpToPx(BaseApp.instance, 10F)
    override fun convert(holder: BaseViewHolder, item: ApproveListItemDTO) {
        holder.setText(R.id.tvOrderNo, item.orderNo)
        holder.setText(R.id.tvPrjName, item.erpCustomers?.nameZh)
        holder.setText(R.id.tvSeller, item.salesCompanyName)
        // The joined names are stored in localProductCompaniesStr, so later binds of the same item
        // skip the loop. A null or empty company list yields an empty string, so such an item is
        // rebuilt on every bind. For example, names A and B give "A, B", the default joinToString
        // separator.
        if (item.localProductCompaniesStr.isNullOrEmpty()) {
            val productCompanies = mutableListOf<String>()
            item.erpProductCompaniesList?.let {
                for (productCompanyDTO in it) {
                    productCompanies.add(productCompanyDTO.nameZh)
                }
            }
            item.localProductCompaniesStr = productCompanies.joinToString()
        }
        val recycler = holder.getView<RecyclerView>(R.id.rvItem)
        // The callback passed to RecyclerDividers.setOnClick calls the outer item click listener
        // with the nested RecyclerView and the outer row's adapterPosition. As a result, the whole
        // card reports as one order item.
        RecyclerDividers.setOnClick(recycler) { view -> getOnItemClickListener()?.onItemClick(this, recycler, holder.adapterPosition) }
        // A recycled row already holds a ProductItemAdapter. Only parentItem and the list are
        // replaced, so the layout manager and the spacing decoration are never added a second
        // time.
        if (recycler.adapter is ProductItemAdapter) {
            val adapter = (recycler.adapter as ProductItemAdapter).apply {
                parentItem = item
            }
            adapter.setList(item.itemsList)
        } else {
            recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
                    super.getItemOffsets(outRect, position, parent)
                    // The first card gets no left offset and each later card gets itemSpacing.
                    // With three products, the left offsets are 0, 10dp and 10dp.
                    if (position > 0) {
                        outRect.left = itemSpacing
                    }
                }
            })
            val adapter = ProductItemAdapter(item).apply {
                // Listeners are copied once, when the nested adapter is created. Listeners set on
                // the outer adapter later do not reach nested adapters that already exist.
                setOnItemClickListener(this@ApproveListAdapter.getOnItemClickListener())
                setOnItemChildClickListener(this@ApproveListAdapter.getOnItemChildClickListener())
            }
            recycler.adapter = adapter
            adapter.setList(item.itemsList)
        }
        holder.setText(R.id.tvMechineName, item.localProductCompaniesStr)
        // Only the text before the first space is shown, so a value such as "yyyy-MM-dd HH:mm:ss"
        // displays as "yyyy-MM-dd". A null orderDate stays null.
        holder.setText(R.id.tvDate, item.orderDate?.split(" ")?.getOrNull(0))
        holder.setText(R.id.tvLinkMan, item.contact)
    }

    /**
     * Nested adapter for one order's products. Its parentItem is replaced each time the outer row
     * is rebound to another order.
     */
    inner class ProductItemAdapter(var parentItem: ApproveListItemDTO) :
        BaseQuickAdapter<ApproveListItemDTO.ItemsListDTO, BaseViewHolder>(R.layout.layout_approve_product_item) {
        init {
            // Taps on tvSpecialMachine go to the child click listener copied from the outer
            // adapter.
            addChildClickViewIds(R.id.tvSpecialMachine)
        }

        override fun convert(holder: BaseViewHolder, item: ApproveListItemDTO.ItemsListDTO) {
            holder.setText(R.id.tvProductName, item.itemName)
            val prodStatus = item.prodStatus
            // A product is in shipment mode only when prodStatus is exactly 2 and shipStatus is
            // non-null. For example, prodStatus 2 with shipStatus 1 shows "出机单", shipNodename and
            // the shipStatus label. prodStatus 1 shows "生产单", proNodeName and the prodStatus
            // label.
            val isOutCall: Boolean = if(prodStatus == null || prodStatus !=2 || item.shipStatus==null) {
                false
            } else true
            holder.setText(R.id.tvMode, if (isOutCall) "出机单" else "生产单")
            holder.setText(R.id.tvCurTache, if(isOutCall) item.shipNodename else  item.proNodeName)
            val stateView = holder.getView<TextView>(R.id.tvState)
                // A null code counts as 0. Codes not listed here, such as 7, set neither text nor
                // color, so the view keeps whatever the recycled row showed before.
                when ((if(isOutCall) item.shipStatus else item.prodStatus) ?: 0) {

                    0 -> {
                        stateView.setTextColor(stateView.context.getColor(R.color.color_11))
                        stateView.text = "新建"
                    }
                    1 -> {
                        stateView.setTextColor(stateView.context.getColor(R.color.color_FFA411))
                        stateView.text ="审批中"
                    }
                    2 -> {
                        stateView.setTextColor(stateView.context.getColor(R.color.color_228DE6))
                        // Code 2 is the only status whose label depends on the mode.
                        stateView.text =if(isOutCall) "出机中" else "生产中"
                    }
                    3 -> {
                        stateView.setTextColor(stateView.context.getColor(R.color.color_FF2C2C))
                        stateView.text = "审批驳回"
                    }
                    4 -> {
                        stateView.setTextColor(stateView.context.getColor(R.color.color_ADADAD))
                        stateView.text ="审批撤销"
                    }
                    5 -> {
                        stateView.setTextColor(stateView.context.getColor(R.color.color_ADADAD))
                        stateView.text = "删除"
                    }
                    6 -> {
                        stateView.setTextColor(stateView.context.getColor(R.color.color_ADADAD))
                        stateView.text = "审批中止"
                    }
                    10 -> {
                        stateView.setTextColor(stateView.context.getColor(R.color.color_ADADAD))
                        stateView.text = "已取消"
                    }
                    11 -> {
                        stateView.setTextColor(stateView.context.getColor(R.color.color_228DE6))
                        stateView.text = "出机完成"
                    }

                    else -> {
                    }
                }
            holder.setText(R.id.tvSetMechineGroup,item.specialMachineNodename)
            val approveStatusView = holder.getView<TextView>(R.id.tvApproveStatus)
            // The special machine status uses its own mapping, with null also treated as 0. Here
            // code 2 reads as approved, code 10 has no case, and unlisted codes leave the previous
            // label and color in place.
            when(item.specialMachineStatus ?: 0) {
                0 -> {
                    approveStatusView.setTextColor(approveStatusView.context.getColor(R.color.color_11))
                    approveStatusView.text = "新建"
                }
                1 -> {
                    approveStatusView.setTextColor(approveStatusView.context.getColor(R.color.color_FFA411))
                    approveStatusView.text ="审批中"
                }
                2 -> {
                    approveStatusView.setTextColor(approveStatusView.context.getColor(R.color.color_228DE6))
                    approveStatusView.text ="审批通过"
                }
                3 -> {
                    approveStatusView.setTextColor(approveStatusView.context.getColor(R.color.color_FF2C2C))
                    approveStatusView.text = "审批驳回"
                }
                4 -> {
                    approveStatusView.setTextColor(approveStatusView.context.getColor(R.color.color_ADADAD))
                    approveStatusView.text ="审批撤销"
                }
                5 -> {
                    approveStatusView.setTextColor(approveStatusView.context.getColor(R.color.color_ADADAD))
                    approveStatusView.text = "删除"
                }
                6 -> {
                    approveStatusView.setTextColor(approveStatusView.context.getColor(R.color.color_ADADAD))
                    approveStatusView.text = "审批终止"
                }
                11 -> {
                    approveStatusView.setTextColor(approveStatusView.context.getColor(R.color.color_228DE6))
                    approveStatusView.text = "出机完成"
                }

                else -> {
                }
            }
            // The mode badge background follows the same isOutCall decision as the mode text.
            holder.getView<TextView>(R.id.tvMode).setBackgroundResource(
                if(isOutCall) R.drawable.ffa411_ff_8_r
                else R.drawable.color_228de6_ffffff_8_r
            )
            // The span covers only the "数量：" prefix. The quantity appended after it falls outside
            // an EXCLUSIVE_EXCLUSIVE span, so for qty 5 only the prefix is color_53565C and the
            // "5" keeps the default color.
            val builder = SpannableStringBuilder("数量：").apply {
                setSpan(
                    ForegroundColorSpan(context.getColor(R.color.color_53565C)),
                    0,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                append(item.qty.toString())
            }
            holder.setText(R.id.tvCount, builder)

        }

    }

}
