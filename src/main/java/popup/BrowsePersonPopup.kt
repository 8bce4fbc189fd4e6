/*
 * Shows a paged list of the people who viewed a work item, in a popup that fills the space below
 * an anchor view. The popup is its own MvpView: it binds to a WorkDailyPresenter, requests pages
 * through loadPage and gets the answers back in onSuccess or onError. show resets to page 1 and
 * requests it. onSuccess stores the total, rewrites the grey "(total)" header and either replaces
 * or appends to persons. The adapter's load-more callback runs loadMore, which uses loadedPage and
 * totalCount to either request the next page or end paging.
 */
package popup

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.entity.BrowPersonItem
import com.lk.produce.function.arrangement.entity.WorkParams
import com.lk.produce.function.arrangement.presenter.WorkDailyPresenter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.module.LoadMoreModule
import mvp.ApiResponse
import mvp.MvpView
import app.common2.setSafeClickListener

class BrowsePersonPopup(
    private val context: Context,
) : MvpView {

    private lateinit var adapter: PersonAdapter
    private var popupWindow: PopupWindow? = null
    /**
     * Inflated once at construction and reused by every PopupWindow that show creates, so the
     * header and rows keep their contents between shows.
     */
    private val contentView: View = LayoutInflater.from(context)
        .inflate(R.layout.popup_browse_person, null, false)

    private lateinit var accessRv: RecyclerView
    private lateinit var accessCountTv: TextView

    private val presenter = WorkDailyPresenter()

    /**
     * totalCount comes from the server's total, and pageIndex is the page last requested, which
     * onSuccess reads to choose between clearing and appending. loadedPage is the last page whose
     * data arrived.
     */
    private var totalCount = 0
    private var pageIndex = 1
    private var loadedPage = 0
    private var pageSize = 20
    private val persons = mutableListOf<BrowPersonItem>()

    init {
        initViews(contentView)
        contentView.setSafeClickListener { popupWindow?.dismiss() }
        // Binding this view routes the presenter's results into onSuccess and onError below.
        presenter.bindView(this)
    }

    private fun initViews(view: View) {
        // The entry animation runs on content_ll once, at construction, not on each show.
        view.findViewById<View>(R.id.content_ll).startAnimation(
            AnimationUtils.loadAnimation(
                context,
                R.anim.anim_bottom_enter
            )
        )
        accessCountTv = view.findViewById(R.id.access_count_tv)
        accessRv = view.findViewById(R.id.access_rv)
        adapter = PersonAdapter()
        adapter.loadMoreModule.setOnLoadMoreListener {
            loadMore()
        }
        accessRv.adapter = adapter
        accessRv.layoutManager = LinearLayoutManager(context)
        // Created but never attached to the list
        DividerItemDecoration(
            context, DividerItemDecoration.VERTICAL
        )
        val itemDecoration = LinearItemDecoration(0, 0, 0, 1, false)
        itemDecoration.setPaintColor(Color.parseColor("#eeeeee"), 0)
        itemDecoration.setCallback(object : LinearItemDecoration.EmptyCallback() {
            override fun shouldSkipBottom(position: Int): Boolean {
                // Skips the divider for positions past the loaded persons, such as the adapter's
                // load-more row: with 20 persons, position 20 gives 19 < 20 and is skipped.
                return persons.size - 1 < position
            }
        })
        accessRv.addItemDecoration(itemDecoration)
    }

    private fun loadMore() {
        // All pages loaded: end load-more, otherwise request the next page
        if (loadedPage * pageSize >= totalCount) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            loadPage(loadedPage + 1)
        }
    }

    private fun loadPage(page: Int) {
        // pageIndex is set before the request, so onSuccess knows which page the response belongs
        // to. The user id comes from LoginHelper.curWorkMUser.
        pageIndex = page
        presenter.loadBrowsePersons(WorkParams(page, pageSize, LoginHelper.curWorkMUser.userId))
    }

    fun show(view: View) {
        // Uses the space between the anchor's bottom and its parent's bottom. For example, a
        // parent 1800 px tall and an anchor bottom at 300 give a 1500 px popup.
        val height = (view.parent as View).height - view.bottom
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height)
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.showAsDropDown(view)
        // The new window replaces the stored reference, which the background click handler
        // dismisses.
        this.popupWindow = popupWindow
        pageIndex = 1
        loadPage(pageIndex)
    }


    class PersonAdapter :
        BaseQuickAdapter<BrowPersonItem, BaseViewHolder>(R.layout.item_browse_person), LoadMoreModule {

        class PersonClickListener : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                adapter.getItemOrNull(position)
            }
        }

        init {
            setOnItemClickListener(PersonClickListener())
        }

        override fun convert(
            holder: BaseViewHolder,
            item: BrowPersonItem
        ) {
            holder.getView<TextView>(R.id.name_tv).text = item.name
            holder.getView<TextView>(R.id.read_time_tv).text = item.maxReadTm
            // The row number is the adapter position plus one, so rows count 1, 2, 3 in list
            // order.
            holder.getView<TextView>(R.id.number_tv).text = (holder.adapterPosition + 1).toString()
        }
    }

    override fun onError(error: Any) {
        super.onError(error)
        // Marks the load-more row as failed so the list can retry loading.
        adapter.loadMoreModule.loadMoreFail()
    }

    override fun onSuccess(result: Any) {
        super.onSuccess(result)
        if (result is ApiResponse<*>) {
            // Only responses tagged "browse_person_success" are handled. Any other tag or payload
            // type is ignored.
            if (result.tag == "browse_person_success") {
                val pagination = result.data as? CommonPagination<*> ?: return
                totalCount = pagination.total.toInt()
                // The header is the view_times text followed by "(total)" in grey. It is written
                // before the list cast, so the count updates even if that cast fails.
                val spanText = SpannableStringBuilder(context.getString(R.string.view_times))
                val countSpan = SpannableStringBuilder("($totalCount)")
                countSpan.setSpan(
                    ForegroundColorSpan(context.getColor(R.color.grey)),
                    0,
                    countSpan.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                spanText.append(countSpan)
                accessCountTv.text = spanText
                val list = pagination.list as? List<BrowPersonItem> ?: return
                // Page 1 replaces the earlier rows; later pages append.
                if (pageIndex == 1) {
                    persons.clear()
                }
                loadedPage = pageIndex
                persons.addAll(list)
                // The whole accumulated list is handed to the adapter each time, not just the new
                // page.
                adapter.setList(persons)
                adapter.loadMoreModule.loadMoreComplete()
            }
        }
    }
}
