/*
 * Binds order history entries, where each row shows a title and, by its type, either the order's
 * basic info or a nested list of products, shipments or contract files. Type 1 adds a
 * BasicInfoView to the detail container, while types 2, 3 and 4 fill the row's own RecyclerView
 * with a ProductListItemAdapter, ShipmentInfoAdapter or ContractFileAdapter. Nested adapters stay
 * attached to recycled holders and are reused when the same type comes back, and each nested list
 * gets the spacing decoration from createItemDecoration.
 */
package com.lk.produce.function.contract.adapter

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.contract.BasicInfoView
import com.lk.produce.function.contract.entity.ContractFileDTO
import com.lk.produce.function.contract.entity.HistoryDetailItem
import com.lk.produce.function.contract.entity.OrderItemDTO
import com.lk.produce.function.contract.entity.ErpProductDTO.ErpProductItemDTO.ListDTO as ProductItemDTO
import com.lk.produce.function.contract.entity.ShipmentInfoDTO.ShipmentListDTO as ShipmentDTO

class HistoryDetailAdapter : BaseQuickAdapter<HistoryDetailItem<*>, BaseViewHolder>(R.layout.item_history_detail) {
    override fun convert(holder: BaseViewHolder, item: HistoryDetailItem<*>) {
        holder.setText(R.id.historyTitleTV, item.title)
        val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
        // The container is cast to LinearLayout because the basic-info view is added with
        // LinearLayout.LayoutParams.
        val container: ViewGroup = holder.getView(R.id.detailContainer) as LinearLayout
        // The list starts hidden and the basic-info view is dropped, so type 1, unknown types and
        // early returns never show a list or order info left over from a recycled holder.
        recyclerView.visibility = View.GONE
        container.removeAllViews()
        // Types other than 1 to 4 fall through with the list hidden and the container empty, so
        // only the title shows.
        when (item.type) {
            1 -> {
                recyclerView.visibility = View.GONE
                val infoView = BasicInfoView(context)
                container.addView(
                    infoView,
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
                // setValue gets null when detailItem is not an OrderItemDTO.
                infoView.setValue(item.detailItem as? OrderItemDTO)
            }
            2 -> {
                // Because of type erasure this cast only checks that detailItem is a MutableList,
                // not its element type; anything else returns early with the list still hidden.
                val list = item.detailItem as? MutableList<ProductItemDTO> ?: return
                recyclerView.visibility = View.VISIBLE
                // The layout manager, spacing decoration and adapter are set only when this
                // RecyclerView does not already hold this adapter type. Rebinds only replace the
                // list, and a switch of type drops the old decoration, so decorations do not pile up.
                if (recyclerView.adapter !is ProductListAdapter.ProductListItemAdapter) {
                    recyclerView.layoutManager = LinearLayoutManager(context)
                    // Index 0 is the one decoration this adapter ever adds to the nested
                    // RecyclerView.
                    if (recyclerView.itemDecorationCount > 0) recyclerView.removeItemDecorationAt(0)
                    recyclerView.addItemDecoration(createItemDecoration())
                    val adapter = ProductListAdapter.ProductListItemAdapter(null)
                    recyclerView.adapter = adapter
                    adapter.setList(list)
                } else {
                    (recyclerView.adapter as ProductListAdapter.ProductListItemAdapter).setList(list)
                }
            }
            3 -> {
                val list = item.detailItem as? MutableList<ShipmentDTO> ?: return
                recyclerView.visibility = View.VISIBLE
                if (recyclerView.adapter !is ShipmentInfoAdapter) {
                    recyclerView.layoutManager = LinearLayoutManager(context)
                    if (recyclerView.itemDecorationCount > 0) recyclerView.removeItemDecorationAt(0)
                    recyclerView.addItemDecoration(createItemDecoration())
                    val adapter = ShipmentInfoAdapter()
                    recyclerView.adapter = adapter
                    adapter.setList(list)
                } else {
                    (recyclerView.adapter as ShipmentInfoAdapter).setList(list)
                }
            }
            4 -> {
                val list = item.detailItem as? MutableList<ContractFileDTO> ?: return
                recyclerView.visibility = View.VISIBLE
                if (recyclerView.adapter !is ContractFileAdapter) {
                    recyclerView.layoutManager = LinearLayoutManager(context)
                    if (recyclerView.itemDecorationCount > 0) recyclerView.removeItemDecorationAt(0)
                    recyclerView.addItemDecoration(createItemDecoration())
                    val adapter = ContractFileAdapter()
                    recyclerView.adapter = adapter
                    adapter.setList(list)
                } else {
                    (recyclerView.adapter as ContractFileAdapter).setList(list)
                }
            }
        }
    }

    /**
     * Adds a 10 pixel gap above every row except the first; for three rows the top offsets are 0,
     * 10 and 10.
     */
    private fun createItemDecoration() = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
            super.getItemOffsets(outRect, position, parent)
            if (position != 0) {
                outRect.top = 10
            }
        }
    }
}
