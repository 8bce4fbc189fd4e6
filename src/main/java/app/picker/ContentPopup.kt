/*
 * Shows the given Spannable items as a tappable list in a full-screen popup dropped below
 * titleView. The constructor inflates the layout, fills the list and wires clicks, then wraps the
 * view in PopupHelper. Tapping a row closes the popup and hands that row's plain text to the
 * callback. show() may be called once construction has finished.
 */
package app.picker

import com.lk.produce.R
import android.app.Activity
import android.graphics.Outline
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.LinearItemDecoration
import menu.MenuCallback
import app.common2.PopupHelper

/**
 * 嵌入式菜单.
 */
class ContentPopup(val activity: Activity, private val titleView: View,
                   data: List<Spannable>, val callback: MenuCallback?) {

    /**
     * Copy of the constructor data; it is what the adapter displays.
     */
    private var items: MutableList<Spannable> = ArrayList()
    private lateinit var cancelView: TextView
    private var popup: PopupHelper

    init {
        val contentView: View = LayoutInflater.from(activity).inflate(R.layout.pop_content, null)
        // initView runs before popup is assigned, which works only because the click listener
        // reads popup when a tap happens, after init has completed.
        initView(contentView, data)
        // MATCH_PARENT in both directions, so the popup covers the area below the anchor rather
        // than wrapping the list.
        popup = PopupHelper(activity, contentView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, true) {}
    }

    private fun initView(contentView: View, data: List<Spannable>) {
        val startAnimation = AnimationUtils.loadAnimation(activity, R.anim.picker_fade_in)
        contentView.findViewById<View>(R.id.content).startAnimation(startAnimation)
        items.clear()
        items.addAll(data)
        val content = contentView.findViewById<LinearLayout>(R.id.content)
        content.clipToOutline = true
        // The outline is computed from the view's current size, so the 10dp rounded clip follows
        // the content however tall the list grows.
        content.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height,
                    activity.resources.getDimension(R.dimen.common_dp10))
            }
        }
        cancelView = contentView.findViewById(R.id.opt_cancel_tv)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        var dp32 = activity.resources.getDimensionPixelSize(R.dimen.common_dp32)
        recyclerView.addItemDecoration(LinearItemDecoration(0, 0, 0, dp32, true))
        val adapter = ItemAdapter()
        recyclerView.adapter = adapter
        adapter.setList(items)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
                // A stale position or a non-Spannable entry makes the tap return quietly instead
                // of throwing.
                val item = adapter.data.getOrNull(position) as? Spannable ?: return
                // The popup is dismissed first, so the callback runs with the menu already closed.
                popup.dismiss()
                // toString drops the spans, so the callback receives only the plain menu text.
                callback?.onMenuSelected(item.toString())
            }
        })
    }

    fun show() {
        popup.showAsDropDown(titleView, 0, 0)
    }

    inner class ItemAdapter: BaseQuickAdapter<Spannable, BaseViewHolder>(
        R.layout.item_pop_content, null) {

        override fun convert(holder: BaseViewHolder, item: Spannable) {
            holder.getView<TextView>(R.id.menu_item).text = item
        }

    }

}
