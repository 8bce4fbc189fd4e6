/*
 * Shows a full-screen drop-down of filter titles in a three-column grid, where each tap toggles a
 * title, and reports the chosen titles when confirmed. The constructor builds one CommonFilter per
 * entry in items, marked selected when some filter in selects has the same title. It then builds
 * the views and the PopupHelper, and show anchors the popup under titleView. Confirming dismisses
 * it and passes the selected filters, in items order, to callback, while cancelling only
 * dismisses.
 */
package financial.filter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common2.PopupHelper
import app.common2.ValueCallback2
import app.common2.ViewBindings
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.GridSpacingItemDecoration
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter
import com.lk.produce.function.financial.adapter.FinancialDataAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class CommonFilterPopup(
    private val context: Activity,
    private val titleView: View,
    selects: List<CommonFilter>,
    private val items: Array<String>,
    private val callback: ValueCallback2<List<CommonFilter>>
) {
    private val filters = mutableListOf<CommonFilter>()
    private val popup: PopupHelper
    private var itemCount: Int

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_financial_filter, null)
        itemCount = items.size

        filters.clear()
        for (item in items) {
            var isSelect = false
            for (sel in selects) {
                // Titles are matched by equality, so a filter in selects whose title is not in
                // items is dropped, and repeats in selects make no difference.
                if (sel.title == item) isSelect = true
            }
            filters.add(CommonFilter(item, isSelect))
        }

        initViews(contentView)
        // Popup is assigned after initViews, but the click handlers read it only when tapped, by
        // which time it is set.
        popup = PopupHelper(context, contentView, -1, -1, true, null)
    }

    private fun initViews(view: View) {
        val coverView = view.findViewById<View>(R.id.cover_view)
        val animationIn = AnimationUtils.loadAnimation(context, R.anim.abc_popup_enter)
        coverView.startAnimation(animationIn)

        val cancelTv = view.findViewById<View>(R.id.cancel_tv)
        // Cancelling closes the popup without calling the callback, so earlier selections are not
        // reported.
        ViewBindings.setClickListener(cancelTv) { popup.dismiss() }

        val sureTv = view.findViewById<View>(R.id.sure_tv)
        ViewBindings.setClickListener(sureTv) {
            popup.dismiss()
            // Only filters still marked selected are passed on, in items order; when nothing is
            // selected, the callback gets an empty list.
            val list = mutableListOf<CommonFilter>()
            for (filter in filters) {
                if (filter.isSelect) list.add(filter)
            }
            callback.invoke(list)
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setLayoutManager(GridLayoutManager(context, 3))
        val spaceDimen = context.getResources().getDimensionPixelSize(R.dimen.department_dp_20)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(3, spaceDimen, spaceDimen, false))
        val adapter = FinancialDataAdapter(R.layout.item_financial_filter)
        adapter.setOnItemClickListener(FilterItemClickListener())
        recyclerView.setAdapter(adapter)
        adapter.setList(filters)
    }

    fun show() {
        popup.showAsDropDown(titleView, 0, 0)
    }

    private class FilterItemClickListener: OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // A position with no item, or an item that is not a CommonFilter, is ignored.
            val filter = adapter.getItemOrNull(position) as? CommonFilter ?: return
            filter.isSelect = !filter.isSelect
            // Only the tapped cell is redrawn, to show its new state.
            adapter.notifyItemChanged(position)
        }
    }
}
