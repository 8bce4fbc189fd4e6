/*
 * Shows a paged, pull-to-refresh list of daily work items for the current work user, optionally
 * filtered by goats picked on another screen. Every list load goes through loadList, which sends
 * WorkParams to the presenter and allows one request at a time. Results return by type string to
 * onSuccess and onError, which clear the busy flag, replay any held refresh, then replace or
 * extend dailyItems and hand it to the refresh layout. Row taps open the detail screen, the more
 * menu offers edit and a confirmed delete, and comment changes arrive as EventBus events that
 * patch one row in place.
 */
package com.lk.produce.function.arrangement.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.picker.ContentPopup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lk.produce.R
import com.lk.produce.bean.UnReadMsgDTO
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.DailyDetailActivity
import com.lk.produce.function.arrangement.SelectGoatActivity
import com.lk.produce.function.arrangement.WorkPlanActivity
import com.lk.produce.function.arrangement.WriteDailyActivity
import com.lk.produce.function.arrangement.adapter.WorkDailyAdapter
import com.lk.produce.function.arrangement.entity.WorkDailyItem
import com.lk.produce.function.arrangement.entity.WorkParams
import com.lk.produce.function.arrangement.presenter.WorkDailyPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import mvp.ApiResponse
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.common2.AppFacade
import app.common2.JsonUtils
import app.common2.setSafeClickListener
import popup.BrowsePersonPopup
import app.net.RefreshType
import event.CommentsUpdatedEvent
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.bumptech.glide.Glide

class WorkDailyFragment : BaseWorkFragment<WorkDailyPresenter>() {

    private lateinit var adapter: WorkDailyAdapter
    /**
     * Total reported by the last successful list response; compared with pageSize * pageNum to
     * decide whether more pages exist.
     */
    private var totalCount = 0
    /**
     * Views found by findViewCached, keyed by id.
     */
    private val cachedViews = mutableMapOf<Int, View>()
    /**
     * Comma-separated goat ids from the selection screen, or null when no filter is set; split
     * into a list on every load.
     */
    private var selectedGoatIds: String? = null
    /**
     * Page most recently requested; set in loadList only when a request is sent, and stepped back
     * by one when a later page fails.
     */
    private var pageNum = 1
    private var pageSize = 10
    /**
     * True while a list request is in flight; only the list success or fail result clears it.
     */
    private var requesting = false
    /**
     * Each held refresh overwrites this, so only the latest type is replayed.
     */
    private var pendingRefresh: RefreshType? = null

    /**
     * Loaded items in display order; emptied only when a page-1 result arrives, otherwise appended
     * to.
     */
    private val dailyItems = mutableListOf<WorkDailyItem>()

    /**
     * Registered as a field so the launcher exists before the fragment is created, as the
     * activity-result API requires.
     */
    private val goatLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onGoatSelectResult(it)
        }

    /**
     * First load requests page 1 as FIRST, with the loading dialog unless the swipe indicator is
     * already spinning.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        showLoading()
        loadList(RefreshType.FIRST, 1)
    }

    /**
     * Always reloads from page 1 whatever the bundle holds; the dialog appears only when
     * showLoading is true.
     */
    override fun refresh(bundle: Bundle?, showLoading: Boolean) {
        super.refresh(bundle, showLoading)
        if (showLoading) showLoading()
        loadList(RefreshType.REFRESH, 1)
    }

    override fun showUnReadMsg(unReadMsgDTOS: List<UnReadMsgDTO>) {
        super.showUnReadMsg(unReadMsgDTOS)
        for (unReadMsgDTO in unReadMsgDTOS) {
            val nonNull = unReadMsgDTO?.let {
                val type = it.type
                if (type != null && (type == 2)) {
                    it.count?.toInt()?.let { cnt -> cnt }
                } else {
                    null
                }
            }
        }
    }

    override fun isEventBusEnabled(): Boolean = true

    /**
     * The add-daily button shows only when the viewed work user's id equals the logged-in user id.
     */
    private fun updateAddButtonVisibility() {
        if (LoginHelper.curWorkMUser.userId != LoginHelper.userId) {
            findViewCached<LinearLayout>(R.id.arrange_daily_lay)?.visibility = View.GONE
        } else {
            findViewCached<LinearLayout>(R.id.arrange_daily_lay)?.visibility = View.VISIBLE
        }
    }

    /**
     * Wires the viewer-count and clear-filter buttons, then loads two fixed images, each
     * center-cropped then circle-cropped; the view and URL arrays are matched by index, so both
     * need the same length.
     */
    private fun initHeaderViews(root: View) {
        findViewCached<LinearLayout>(R.id.daily_watch_num_lay)!!
            .setSafeClickListener { onWatchNumClick(it) }

        findViewCached<RelativeLayout>(R.id.releate_goat_del_iv)!!
            .setSafeClickListener { onGoatDeleteClick(it) }

        val pictureViews = arrayOf<ImageView>(
            root.findViewById<View>(R.id.first_image) as ImageView,
            root.findViewById<View>(R.id.second_image) as ImageView
        )

        val pictureUrls = arrayOf(
            "https://cdn.example/commonImages/1695876618877bozhu222.jpg",
            "https://cdn.example/commonImages/1695876658103banner2.jpg"
        )

        for (index in pictureUrls.indices) {
            Glide.with(this@WorkDailyFragment)
                .load(pictureUrls[index])
                .transform(CenterCrop(), CircleCrop())
                .into(pictureViews[index])
        }
    }

    /**
     * Does nothing when the host is not a WorkPlanActivity, since the popup needs its title view
     * as anchor.
     */
    private fun onWatchNumClick(view: View) {
        val titleView = (activity as? WorkPlanActivity)?.commonTitle
        titleView?.let {
            BrowsePersonPopup(activity).show(it)
        }
    }

    /**
     * Clears the goat filter: swaps the clear icon back to the arrow, resets the label to the
     * select prompt and reloads page 1 with no goat ids.
     */
    private fun onGoatDeleteClick(view: View) {
        findViewCached<RelativeLayout>(R.id.releate_goat_del_iv)!!.visibility = View.GONE
        findViewCached<ImageView>(R.id.releate_goat_arrow_iv)!!.visibility = View.VISIBLE

        findViewCached<TextView>(R.id.relate_goat_tv)!!.text = resources.getString(R.string.select_goat)
        selectedGoatIds = null
        loadList(RefreshType.REFRESH, 1)
    }

    /**
     * Load-more handler: with pageSize 10, pageNum 3 and totalCount 25, 30 >= 25 so loading ends;
     * with totalCount 35, page 4 is requested.
     */
    private fun updateLoadMoreState() {
        if (pageSize * pageNum >= totalCount) {
            // every page has been loaded
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            loadList(RefreshType.LOAD_MORE, pageNum + 1)
        }
    }

    /**
     * Opens the detail screen with the tapped item's id and false; the adapter is held only for
     * its context.
     */
    class ItemClickListener(private val workAdapter: WorkDailyAdapter) : OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            (adapter.getItemOrNull(position) as? WorkDailyItem)?.let {
                DailyDetailActivity.start(workAdapter.context, it.id, false)
            }
        }
    }

    /**
     * Only RESULT_OK applies the choice, so a cancel keeps the current filter and list; the ids
     * become the filter and the names the label.
     */
    private fun onGoatSelectResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            selectedGoatIds = result.data?.getStringExtra("objIds")
            findViewCached<TextView>(R.id.relate_goat_tv)!!.text =
                result.data?.getStringExtra("objNames")
            findViewCached<RelativeLayout>(R.id.releate_goat_del_iv)!!.visibility = View.VISIBLE
            findViewCached<ImageView>(R.id.releate_goat_arrow_iv)!!.visibility = View.GONE
            loadList(RefreshType.REFRESH, 1)
        }
    }

    /**
     * Handles the two child views registered in initView; a position outside dailyItems returns
     * before any action.
     */
    private fun onItemChildClick(
        workAdapter: WorkDailyAdapter,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        val workDailyItem = dailyItems.getOrNull(position) ?: return
        when (adapter) {
            is WorkDailyAdapter -> when (view.id) {
                // Opens the same detail screen as a row tap, but passes true instead of false.
                R.id.item_work_daily_commont_ll -> {
                    adapter.getItemOrNull(position)?.let {
                        DailyDetailActivity.start(workAdapter.context, it.id, true)
                    }
                }

                R.id.item_work_daily_more_iv -> {
                    showItemPopup(workDailyItem)
                }
            }
        }
    }

    /**
     * Builds three entries in order: the all label in white at 13sp, plain edit text, and delete
     * in red. Both casts need the context to be a WorkPlanActivity, or they throw.
     */
    private fun showItemPopup(workDailyItem: WorkDailyItem) {
        val menuTexts = mutableListOf<SpannableString>()

        val allText = activity.getString(R.string.arrange_daily_all)
        val spannableAll = SpannableString(allText)
        val whiteColor = activity.getColor(R.color.white)
        spannableAll.setSpan(
            ForegroundColorSpan(whiteColor), 0, spannableAll.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        val textSize = activity.resources.getDimensionPixelSize(R.dimen.sp_13)
        spannableAll.setSpan(
            AbsoluteSizeSpan(textSize), 0, spannableAll.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        menuTexts.add(spannableAll)

        val editText = activity.getString(R.string.edit_str)
        menuTexts.add(SpannableString(editText))

        val deleteText = activity.getString(R.string.delete_str)
        val spannableDelete = SpannableString(deleteText)
        val redColor = activity.getColor(R.color.custom_red_color1)
        spannableDelete.setSpan(
            ForegroundColorSpan(redColor), 0, spannableDelete.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        menuTexts.add(spannableDelete)

        ContentPopup(
            context as Activity,
            (context as WorkPlanActivity).commonTitle,
            menuTexts
        ) {
            // The popup hands back the chosen entry's text, which is matched against string
            // resources.
            onItemMenuSelected(workDailyItem, it)
        }.show()
    }

    /**
     * Delete asks for confirmation first; edit opens the write screen with this item; any other
     * text, including the all entry or null, does nothing.
     */
    private fun onItemMenuSelected(workDailyItem: WorkDailyItem, menu: String?) {
        if (menu == context?.getString(R.string.delete_str)) {
            AlertDialog.Builder(activity)
                .setTitle(getString(R.string.confirm_to_delete))
                .setMessage(getString(R.string.sure_to_delete_selected_task))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(
                    R.string.confirm,
                    DialogInterface.OnClickListener { dialog, which ->
                        onDeleteConfirmed(workDailyItem, dialog, which)
                    }).create().show()
        } else if (menu == context?.getString(R.string.edit_str)) {
            WriteDailyActivity.LAUNCHER.start(activity, workDailyItem, null)
        }
    }

    /**
     * Only sends the request; the row is removed once the presenter reports del_daily_success.
     */
    private fun onDeleteConfirmed(
        workDailyItem: WorkDailyItem,
        dialog: DialogInterface,
        which: Int
    ) {
        presenter.deleteDaily(workDailyItem)
    }

    /**
     * Runs on the main thread. Each loaded item whose id equals a non-null event id gets the
     * comment data converted through JSON into CommentItem objects, and its row is rebound with
     * them as the change payload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateCommentCount(commentEvent: CommentsUpdatedEvent) {
        dailyItems.forEachIndexed { position, item ->
            if (commentEvent.dailyId == item.id) {
                if (commentEvent.dailyId != null) {
                    val commentData = commentEvent.commentData
                    val json = JsonUtils.toJson(commentData)
                    val updateComments =
                        JsonUtils.fromJsonList(json, WorkDailyItem.CommentItem::class.java)
                    item.comments = updateComments
                    adapter.notifyItemChanged(position, updateComments)
                }
            }
        }
    }

    /**
     * Inflated without a parent, so the root's layout params are not resolved against a container
     * here.
     */
    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.work_daily_layout, null)
    }

    /**
     * super.initView runs first so arguments and the loading dialog are ready before listeners and
     * the list are set up.
     */
    override fun initView(rootView: View) {
        super.initView(rootView)

        findViewCached<LinearLayout>(R.id.arrange_daily_lay)!!
            .setSafeClickListener { onAddDailyClick(it) }

        initHeaderViews(rootView)

        findViewCached<ConstraintLayout>(R.id.goat_select_lay)!!
            .setSafeClickListener { onGoatSelectClick(it) }

        // Load-more, row taps and child taps are wired before the adapter is attached to the list
        // below.
        adapter = WorkDailyAdapter().also { workAdapter ->
            workAdapter.loadMoreModule.setOnLoadMoreListener {
                updateLoadMoreState()
            }

            workAdapter.setOnItemClickListener(ItemClickListener(workAdapter))

            workAdapter.addChildClickViewIds(R.id.item_work_daily_commont_ll, R.id.item_work_daily_more_iv)
            workAdapter.setOnItemChildClickListener { workDailyAdapter, view, position ->
                onItemChildClick(workAdapter, workDailyAdapter, view, position)
            }
        }

        // The first row gets a larger dp_50 top gap; every other row gets dp_15.
        val spacing = resources.getDimensionPixelSize(R.dimen.dp_15)
        val itemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                position: Int,
                parent: RecyclerView
            ) {
                super.getItemOffsets(outRect, position, parent)
                if (position == 0) {
                    outRect.top = resources.getDimensionPixelSize(R.dimen.dp_50)
                } else {
                    outRect.top = spacing
                }
            }
        }

        // A pull-to-refresh also asks a WorkPlanActivity host to reload before fetching page 1.
        findViewCached<SwipeRefreshRecyclerView>(R.id.refresh_daily_lay)!!
            .setupAdapter(adapter, itemDecoration) {
                (activity as? WorkPlanActivity)?.reload()
                loadList(RefreshType.REFRESH, 1)
            }

        updateAddButtonVisibility()
    }

    /**
     * Started on the activity with request code 1001, so the result goes to the activity's
     * onActivityResult, not to this fragment.
     */
    private fun onAddDailyClick(view: View) {
        activity.startActivityForResult(
            Intent(activity, WriteDailyActivity::class.java),
            1001
        )
    }

    /**
     * Opens goat selection for the current work user; the result returns through goatLauncher to
     * onGoatSelectResult.
     */
    private fun onGoatSelectClick(view: View) {
        SelectGoatActivity.LAUNCHER.start(
            activity,
            1,
            LoginHelper.curWorkMUser.userId,
            null,
            this.goatLauncher
        )
    }

    /**
     * pageNum is assigned only when a request is actually sent.
     */
    private fun loadList(refreshType: RefreshType, page: Int) {
        // A null or empty filter sends no ids; "a,b" becomes ["a", "b"].
        var goatIds = emptyList<String>()
        if (!TextUtils.isEmpty(selectedGoatIds)) {
            goatIds = selectedGoatIds!!.split(",")
        }
        // Only one list request runs at a time; the flag is cleared only by the
        // "daily-list-success" or "daily-list-fail" result. A refresh arriving meanwhile is held
        // and sent from page 1 once that result comes back.
        if (requesting) {
            // Load-more calls made while busy are dropped, not held.
            if (refreshType != RefreshType.LOAD_MORE) pendingRefresh = refreshType
            return
        }
        requesting = true
        pageNum = page

        presenter.requestDailyList(
            refreshType,
            WorkParams(
                page,
                pageSize,
                LoginHelper.curWorkMUser.userId,
                goatIds
            )
        )
    }

    /**
     * Records a browsing-history entry each time the fragment becomes visible.
     */
    override fun onVisible() {
        super.onVisible()

        presenter.addBrowsingHistory()
    }

    override fun createPresenter(): WorkDailyPresenter {
        return WorkDailyPresenter()
    }

    /** Sends the refresh held while a list request ran, from page 1; false when none was held. */
    private fun sendPendingRefresh(): Boolean {
        val type = pendingRefresh ?: return false
        pendingRefresh = null
        loadList(type, 1)
        return true
    }

    /**
     * Response types not matched below are ignored.
     */
    override fun onSuccess(content: Any?) {
        super.onSuccess(content)
        (content as? ApiResponse<*>)?.let {
            when (it.type) {
                "daily-list-success" -> {
                    requesting = false
                    // A held refresh wins: a page-2 result landing after a pull-to-refresh is
                    // discarded and page 1 is fetched instead, leaving the shown list untouched
                    // until that reply.
                    if (sendPendingRefresh()) return
                    // Page 1 replaces the list; later pages append to it.
                    if (pageNum == 1) dailyItems.clear()

                    totalCount = it.total
                    val data = it.data as Collection<WorkDailyItem>
                    dailyItems.addAll(data)

                    val refreshLayout = findViewCached<SwipeRefreshRecyclerView>(R.id.refresh_daily_lay)!!
                    refreshLayout.setNewDataSimple(dailyItems as MutableList<Nothing>)
                }

                "del_daily_success" -> {
                    AppFacade.showCenteredMessage(activity, getString(R.string.delete_success))
                    // The response data is the deleted id; the last matching position in
                    // adapter.data also indexes dailyItems, so both lists must share order.
                    val dailyId = it.data
                    var index = -1

                    adapter.data.forEachIndexed { i, workDailyItem ->
                        if (workDailyItem.id == dailyId) {
                            index = i
                        }
                    }
                    // When no row matches, only the message is shown.
                    if (index != -1) {
                        dailyItems.removeAt(index)
                        findViewCached<SwipeRefreshRecyclerView>(R.id.refresh_daily_lay)!!
                            .removeItemAt(index)
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun onError(content: Any?) {
        super.onError(content)
        (content as? ApiResponse<*>)?.let {
            when (it.type) {
                "daily-list-fail" -> {
                    requesting = false
                    if (sendPendingRefresh()) return
                    // Steps back so the next load-more asks for the same page: a failed page 3
                    // leaves pageNum 2, and updateLoadMoreState then requests 3 again.
                    if (pageNum > 1) {
                        pageNum--
                    }
                    findViewCached<SwipeRefreshRecyclerView>(R.id.refresh_daily_lay)!!
                        .refreshEmptyState()
                }

                else -> {
                }
            }
        }
    }

    /**
     * Skips the dialog while the swipe indicator spins, so a pull-to-refresh shows one indicator,
     * not two.
     */
    override fun showLoading() {
        val refreshing = findViewCached<SwipeRefreshRecyclerView>(R.id.refresh_daily_lay)!!.refreshView.isRefreshing
        if (!refreshing) {
            super.showLoading()
        }
    }

    /**
     * Empties cachedViews instead of the base cache; the base onDestroyView calls this override.
     */
    override fun clearViewCache() {
        cachedViews.clear()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T? {
        var view = cachedViews[id]
        if (view == null) {
            view = getView()?.findViewById<View>(id) ?: return null
            cachedViews[id] = view
        }
        return view as T?
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
