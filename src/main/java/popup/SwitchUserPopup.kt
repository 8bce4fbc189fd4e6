/*
 * Builds the two filter groups as SwitchUserItem entries, marks the ones matching the incoming
 * ProjectFilterParam, and shows them through a SwitchUserAdapter in a PopupHelper anchored below
 * titleView. A tap on an entry finds which group holds that exact object and writes its filterId
 * into either done or sortType. When a filterParam was passed in, that same object is changed and
 * handed back; otherwise each tap builds a new one.
 */
package popup

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.function.arrangement.adapter.SwitchUserAdapter
import com.lk.produce.function.arrangement.entity.ProjectFilterParam
import com.lk.produce.function.arrangement.entity.SwitchUserItem
import com.lk.produce.function.arrangement.entity.UserDtoDTo
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import app.common2.PopupHelper

/**
 * Filter panel with two groups, task state and sort order. A choice is reported through
 * FilterCallback and closes the popup. Clicks come back to onItemChildClick because the adapter is
 * given this popup.
 */
class SwitchUserPopup(

    private val context: Activity,
    private val titleView: View,
    private val filterParam: ProjectFilterParam?,
    private val callback: FilterCallback?
) : OnItemChildClickListener {
    /**
     * Holds exactly two groups, state first and sort second.
     */
    private val items = mutableListOf<SwitchUserItem>()
    private val popupHelper: PopupHelper

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_switch_o, null)
        // The items must be filled before initRecyclerView hands them to the adapter.
        fillFilterItems()
        initRecyclerView(contentView)
        popupHelper = PopupHelper(context, contentView, -1, -1, true, null)
    }

    /**
     * Group order is fixed: index 0 holds the state entries (filterId null, 0, 1) and index 1 the
     * sort entries (1, 2, 3). Both the preselection below and onItemChildClick read them by these
     * indices.
     */
    private fun fillFilterItems() {
        val switchUserItem = SwitchUserItem()
        switchUserItem.name = context.getString(R.string.select_task_state)
        switchUserItem.userDto = arrayListOf()
        // These state ids are compared with param.done; the first entry's null id matches a null
        // done.
        switchUserItem.userDto.add(UserDtoDTo("全部", null))
        switchUserItem.userDto.add(UserDtoDTo("未完成", 0))
        switchUserItem.userDto.add(UserDtoDTo("已完成", 1))
        items.add(switchUserItem)

        val sortItem = SwitchUserItem()
        sortItem.name = context.getString(R.string.order_by)
        sortItem.userDto = arrayListOf()
        // These sort ids are compared with param.sortType.
        sortItem.userDto.add(UserDtoDTo("默认", 1))
        sortItem.userDto.add(UserDtoDTo("按最近更新时间", 2))
        sortItem.userDto.add(UserDtoDTo("按名称", 3))
        items.add(sortItem)

        // Preselect the entries matching the current filter
        filterParam?.let { param ->
            var dtoList = items[0].userDto
            dtoList?.forEach {
                if (it.filterId == param.done) {
                    it.isSelect = true
                }
            }
            dtoList = items[1].userDto
            dtoList?.forEach {
                if (it.filterId == param.sortType) {
                    it.isSelect = true
                }
            }
        }
    }

    private fun initRecyclerView(view: View) {
        val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(
            LinearItemDecoration(
                0,
                context.resources.getDimensionPixelSize(R.dimen.item_content_space),
                0,
                0,
                true
            )
        )
        val adapter = SwitchUserAdapter(this)
        // The panel is a fixed list of six entries, so paging is turned off.
        adapter.loadMoreModule.isEnableLoadMore = false
        recyclerView.adapter = adapter
        adapter.setList(items)
    }

    fun show() {
        popupHelper.showAsDropDown(titleView, 0, 0)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Only clicks from the inner LabelAdapter are handled.
        if (adapter is SwitchUserAdapter.LabelAdapter) {
            val userDto = adapter.getItemOrNull(position) ?: return
            // The caller's filterParam is changed directly. A new ProjectFilterParam is built only
            // when none was given.
            val param = filterParam ?: ProjectFilterParam()
            var dtoList = items.get(0).userDto
            dtoList?.forEach {
                // The identity check means only the group that holds the tapped object is written.
                // For example, tapping the third sort entry sets sortType to 3 and leaves done as
                // it was.
                if (it === userDto) {
                    param.done =it. filterId
                }
            }
            dtoList = items.get(1).userDto
            dtoList?.forEach {
                if (it === userDto) {
                    param.sortType = it.filterId
                }
            }
            // The popup is dismissed even when no callback was given.
            callback?.onFilterChanged(param)
            popupHelper.dismiss()


        }
    }

    /**
     * Receives the updated filter after each tap.
     */
    interface FilterCallback {
        fun onFilterChanged(filterParam: ProjectFilterParam)
    }
}
