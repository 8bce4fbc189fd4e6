/*
 * Shows a popup listing metal info entries under a row of status filter chips, with a header
 * giving how many entries are shown. The constructor copies the entries, builds the views and then
 * wraps them in a PopupHelper whose callback releases all GSY videos. Tapping a chip asks
 * SchedulingDetailPresenter for the list filtered by that status. Results return through onSuccess
 * and updateItems, which refresh the count and the list. Tapping a row opens MetalProgressActivity
 * for that row's order code.
 */
package com.lk.produce.function.scheduling.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter
import com.lk.produce.function.scheduling.MetalProgressActivity
import com.lk.produce.function.scheduling.entity.MetalInfoResp
import com.lk.produce.function.scheduling.presenter.SchedulingDetailPresenter
import com.lk.produce.util.FilterAdapter
import com.lk.produce.widget.StateRecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.shuyu.gsyvideoplayer.GSYVideoManager
import mvp.ApiResponse
import mvp.MvpView
import app.common2.PopupHelper

class MetalListPopWindow(
    val activity: Activity,
    val title: String?,
    private val titleView: View,
    private val items: List<MetalInfoResp>
) : MvpView {
    private val statusNames = arrayListOf(
        "已完成",
        "急件",
        "已投料",
        "特急件",
        "待计划",
        "未投料"
    )

    /**
     * Holds the entries that are currently displayed. updateCount reads its size, so it must be
     * filled before updateCount runs.
     */
    private val shownItems = ArrayList<MetalInfoResp>()
    private var itemCount: Int
    private val presenter = SchedulingDetailPresenter()
    private val popupWindow: PopupHelper // 存储 PopupHelper 对象
    private lateinit var filter_rv: RecyclerView
    private lateinit var filterAdapter: FilterAdapter
    private lateinit var state_rv: StateRecyclerView
    private lateinit var countTv: TextView

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_metal_list, null)
        // The entries are copied into shownItems before initViews runs, because initViews calls
        // updateCount, which counts shownItems.
        itemCount = items.size
        shownItems.clear()
        shownItems.addAll(items)
        initViews(view)
        popupWindow = PopupHelper(
            activity,
            view,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            true
        ) { GSYVideoManager.releaseAllVideos() }

    }

    private fun initViews(view: View) {
        // Binding here lets the presenter's results reach onSuccess on this instance.
        presenter.bindView(this)

        val listLayout = view.findViewById<View>(R.id.ll_metal_list)
        val animation = AnimationUtils.loadAnimation(activity, R.anim.metal_list_in)
        listLayout.startAnimation(animation)

        // countTv is lateinit, so it must be assigned before updateCount runs, or reading it
        // throws.
        countTv = view.findViewById(R.id.count_tv)
        updateCount()
        val filters = ArrayList<CommonFilter>()
        // One chip is made per status name, so the chip count always equals statusNames.size, and
        // the item decoration relies on that.
        for (status in statusNames) {
            filters.add(CommonFilter(status))
        }

        filter_rv = view.findViewById(R.id.filter_rv)
        filter_rv.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        addItemDecoration(filter_rv)

        filterAdapter = FilterAdapter(R.layout.layout_item_filter, filters)
        filter_rv.adapter = filterAdapter
        // With no item animator, the two notifyItemChanged calls below redraw the chips directly
        // instead of running change animations.
        filter_rv.itemAnimator = null
        filterAdapter.setOnItemClickListener(object : OnItemClickListener {
            // A value of -1 means no chip is selected yet. This state lives in the listener object
            // only. Tapping the selected chip again keeps it selected and reloads the list, so a
            // chip can never be cleared.
            private var selectedPosition = -1
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                v: View,
                position: Int
            ) {
                // A position outside the adapter's range yields null and the click is ignored.
                val item = filterAdapter.getItemOrNull(position) ?: return
                // The old chip is unmarked and redrawn before the new one is marked, so at most
                // one chip shows as selected.
                if (selectedPosition != -1) {
                    filterAdapter.getItemOrNull(selectedPosition)?.isSelect = false
                    filterAdapter.notifyItemChanged(selectedPosition)
                }
                // 更新选中项
                selectedPosition = position
                // 设置选中项的状态
                filterAdapter.getItemOrNull(selectedPosition)?.isSelect = true
                // 刷新选中项
                filterAdapter.notifyItemChanged(selectedPosition)

                // Filters by the popup's title and the chip's status text. The reply arrives
                // asynchronously through onSuccess.
                presenter.loadMetalList(title, item.title)
            }
        })

        state_rv = view.findViewById(R.id.state_rv)
        val infoAdapter = MetalInfoAdapter()
        infoAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                v: View,
                position: Int
            ) {
                // The safe cast skips any row that is not a MetalInfoResp.
                val item = adapter.getItemOrNull(position) as? MetalInfoResp ?: return
                // A null or empty order code gives no detail screen to open, so the tap does
                // nothing.
                if (TextUtils.isEmpty(item.orderCode)) return
                val intent = Intent(activity, MetalProgressActivity::class.java)
                intent.putExtra("orderCode", item.orderCode)
                activity.startActivity(intent)
            }
        })
        state_rv.setAdapterWithDecoration(
            infoAdapter,
            LinearItemDecoration(0, activity.resources.getDimensionPixelSize(R.dimen.dp_6), 0, 0, true)
        )
        // The first fill goes straight to the adapter. Later fills go through state_rv.setData in
        // updateItems.
        infoAdapter.setList(items)
    }

    /**
     * Replaces the shown entries with the presenter's result, then refreshes the header count and
     * the list together so they stay in step.
     */
    fun updateItems(items: List<MetalInfoResp>) {
        shownItems.clear()
        shownItems.addAll(items)
        updateCount()
        state_rv.setData(items)
    }

    private fun addItemDecoration(rvFilter: RecyclerView) {
        rvFilter.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // The spacing is applied only when the decorated list is filter_rv.
                if (rvFilter == filter_rv) {
                    val position = parent.getChildAdapterPosition(view)
                    // A view that is being removed has NO_POSITION and keeps zero offsets.
                    if (position != RecyclerView.NO_POSITION) {
                        // With six chips, chip 0 gets a left gap of dp_16 and chips 1 to 5 get
                        // dp_8. Chip 5 also gets a right gap of dp_16, so the row has equal outer
                        // margins.
                        if (position == 0) {
                            outRect.left = activity.resources.getDimensionPixelSize(R.dimen.dp_16)
                        } else {
                            outRect.left = activity.resources.getDimensionPixelSize(R.dimen.dp_8)
                        }
                        if (position == statusNames.size - 1) {
                            outRect.right = activity.resources.getDimensionPixelSize(R.dimen.dp_16)
                        }
                    }
                }
            }
        })
    }

    fun show() {
        popupWindow.showAsDropDown(titleView, 0, 0)
    }

    /**
     * Rebuilds the header each time from the title string plus the count in red. With 12 shown
     * entries the header is the title followed by "(12)", and the span covers both parentheses.
     */
    private fun updateCount() {
        val countText = SpannableStringBuilder(activity.getString(R.string.metal_list_title))
        val numberText = SpannableStringBuilder("(${shownItems.size})")
        numberText.setSpan(ForegroundColorSpan(activity.getColor(R.color.red)), 0, numberText.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        countText.append(numberText)
        countTv.text = countText
    }

    /**
     * Only an ApiResponse tagged "metal_list" is handled. Any other data or tag is passed to the
     * default handler only. The result is cast to a list without a check.
     */
    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            when (data.tag) {
                "metal_list" -> updateItems(data.result as List<MetalInfoResp>)
            }
        }
    }

    /**
     * Binds one MetalInfoResp to each row of the item_metal_info layout.
     */
    class MetalInfoAdapter : BaseQuickAdapter<MetalInfoResp, BaseViewHolder>(R.layout.item_metal_info) {

        override fun convert(holder: BaseViewHolder, item: MetalInfoResp) {
            // Positions are zero-based, so the first row shows "1".
            holder.getView<TextView>(R.id.index_tv).text = (holder.adapterPosition + 1).toString()
            val statusTv = holder.getView<TextView>(R.id.status_tv)
            statusTv.text = item.completion_status
            // Only the exact values "已完成" and "急件" get their own style. Every other value,
            // including "特急件", takes the gray normal style.
            if (item.completion_status == "已完成") {
                statusTv.setBackgroundResource(R.drawable.bg_status_completed)
                statusTv.setTextColor(statusTv.context.resources.getColor(R.color.green))
            } else if (item.completion_status == "急件") {
                statusTv.setBackgroundResource(R.drawable.bg_status_urgent)
                statusTv.setTextColor(statusTv.context.resources.getColor(R.color.red))
            } else {
                statusTv.setBackgroundResource(R.drawable.bg_status_normal)
                statusTv.setTextColor(statusTv.context.resources.getColor(R.color.gray))
            }
            // A null or empty status hides the badge, whatever style was set above.
            holder.getView<TextView>(R.id.status_tv).visibility =
                if (TextUtils.isEmpty(item.completion_status)) View.GONE else View.VISIBLE
            holder.getView<TextView>(R.id.order_code_tv).text = item.orderCode
            holder.getView<TextView>(R.id.number_code_tv).text = item.numberCode
            holder.getView<TextView>(R.id.type_code_tv).text = item.typeCode
            // 日期只显示空格前的日期部分
            holder.getView<TextView>(R.id.incept_date_tv).text = item.inceptDate?.split(" ")?.get(0)
            holder.getView<TextView>(R.id.completion_date_tv).text = item.completion_date?.split(" ")?.get(0)
            holder.getView<TextView>(R.id.metal_completion_date_tv).text = item.metalCompletionDate?.split(" ")?.get(0)
            holder.getView<TextView>(R.id.frame_completion_date_tv).text = item.frameCompletionDate?.split(" ")?.get(0)
            holder.getView<TextView>(R.id.down_date_tv).text = item.downDate?.split(" ")?.get(0)
            holder.getView<TextView>(R.id.bespeak_qty_tv).text = item.bespeakQty
            holder.getView<TextView>(R.id.assembly_number_tv).text = item.assemblyNumber
        }
    }
}
