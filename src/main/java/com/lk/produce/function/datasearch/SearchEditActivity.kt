/*
 * Loads one file's name and its label rows, lets the user add, delete and drag-reorder those rows,
 * then saves them back. initData reads the file id and asks CompliePresenter for a ComplieEntity,
 * which onSuccess turns into the title and the adapter's rows. commitFile rebuilds the label JSON
 * from the adapter data and from each row's nested tag list, then calls updateFileLabel. A Boolean
 * arriving in onSuccess posts a LabelEditEvent on EventBus and closes the screen.
 */
package com.lk.produce.function.datasearch

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lk.produce.R
import com.lk.produce.function.datasearch.adapter.ComplieAdapter
import com.lk.produce.function.datasearch.adapter.SearchEditAdapter
import com.lk.produce.function.datasearch.entity.ComplieCommitParams
import com.lk.produce.function.datasearch.entity.ComplieEntity
import com.lk.produce.function.datasearch.entity.ComplieParams
import com.lk.produce.function.datasearch.entity.LabelDto
import com.lk.produce.function.datasearch.entity.LabelEditEvent
import com.lk.produce.function.datasearch.presenter.CompliePresenter
import mvp.ApiResponse
import com.lk.produce.AppConstants
import mvp.MvpView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import kotlinx.android.synthetic.main.activity_label_search.*
import app.common2.AppFacade
import app.common2.EmptyItemCallback
import app.common2.JsonUtils
import app.common2.LoadingDialog
import app.common2.SoftKeyboardAdjuster
import app.common2.StockLog
import app.common2.vibrate
import app.common2.setSafeClickListener
import org.greenrobot.eventbus.EventBus

/**
 * 搜索编辑lable
 */
class SearchEditActivity : BaseMvpActivity<CompliePresenter>(), MvpView {


    /**
     * Sent in both the fetch and the commit, and copied into the posted event; it stays 0 when the
     * intent has no "fileid" extra.
     */
    private var fileId = 0
    private lateinit var labelAdapter: SearchEditAdapter

    /**
     * Filled only by commitFile and read by onSuccess, so the event carries the titles of the rows
     * kept by the latest commit.
     */
    private var labels = ArrayList<String>()

    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        labelAdapter = SearchEditAdapter()
        labelAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Ignores clicks whose position no longer maps to an item.
                if (adapter.getItemOrNull(position) == null) {
                    return
                }
                when (view.id) {
                    R.id.image_delete -> {
                        // Removing the row from the adapter data is what drops it from the next
                        // commitFile, since commitFile walks labelAdapter.data.
                        labelAdapter.removeAt(position)
                    }
                }
            }

        })
        // Rows are reordered by long-press dragging, and the new order is the order written out on
        // commit.
        labelAdapter.draggableModule.isDragOnLongPressEnabled = true
        labelAdapter.draggableModule.isDragEnabled = true
        // 设置拖拽的监听--完全自定义实现
        labelAdapter.draggableModule.setOnItemDragListener(DragListener(labelAdapter))
        rv_label.layoutManager = LinearLayoutManager(this)
        rv_label.addItemDecoration(
            LinearItemDecoration(
                0,
                resources.getDimensionPixelSize(R.dimen.space_10),
                0,
                0, true
            )
        )
        rv_label.adapter = labelAdapter
        add_label_lay.setSafeClickListener(this::onAddLabelClick)
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null)
        com.jaeger.library.StatusBarUtil.setLightMode(this)
        SoftKeyboardAdjuster.attach(findViewById(android.R.id.content))
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        this.fileId = intent.getIntExtra("fileid", 0)
        val params = ComplieParams().apply {
            this.id = fileId
        }
        // The answer comes back through onSuccess as a ComplieEntity.
        presenter.fetchComplieEntity(params)
        bt_commit.setOnClickListener(this::commitFile)
    }


    override fun createPresenter() = CompliePresenter()

    override fun getLayoutId(): Int {
        return R.layout.activity_label_search
    }

    override fun handleMessage(message: ApiResponse<*>) {
        // Explicitly runs MvpView's handleMessage rather than BaseMvpActivity's.
        super<MvpView>.handleMessage(message)
        // Only the "update-finish" action dismisses the loading dialog here.
        if ("update-finish" == message.action) {
            hideLoading()
        }
    }

    override fun showLoading() {
        super.showLoading()
        this.loadingDialog.showDialog()
    }

    override fun hideLoading() {
        super.hideLoading()
        loadingDialog.dismissDialog()
    }

    @SuppressLint("SetTextI18n")
    override fun onSuccess(entity: Any) {
        if (entity is ComplieEntity) {
            tv_filename.text = entity.fileName
            val list: ArrayList<LabelDto> =
                JsonUtils.fromJsonList(entity.fileExplain, LabelDto::class.java)
            labelAdapter.setList(list)
        } else if (entity is Boolean) {
            AppFacade.showMessageRes(null, R.string.update_success)
            val event = LabelEditEvent()
            event.fileId = fileId
            event.title = tv_filename.text.toString().trim { it <= ' ' }
            // Sends the list collected by the latest commitFile, not the adapter data itself.
            event.labels = labels
            EventBus.getDefault().post(event)
            finish()
        }
    }

    //页面本身的方法
    private fun onAddLabelClick(view: View) {
        labelAdapter.addData(LabelDto())
        // Posting waits until the new row has been laid out, so the scroll reaches the real
        // bottom.
        findViewById<NestedScrollView>(R.id.search_scroll_view).post {
            scrollToBottom()
        }
    }

    private fun scrollToBottom() {
        findViewById<NestedScrollView>(R.id.search_scroll_view).fullScroll(View.FOCUS_DOWN)
    }

    private fun commitFile(view: View) {
        val fileName: String = tv_filename.text.toString().trim { it <= ' ' }
        val params = ComplieCommitParams().apply {
            this.id = fileId
            this.fileName = fileName
        }
        // This local JsonArray shadows the labels field, which collects the kept titles that
        // onSuccess sends in LabelEditEvent.
        val labels = JsonArray()
        this.labels.clear()
        // Each data item is paired with the child view at the same index, so its nested tag list
        // can be read.
        labelAdapter.data.forEachIndexed { index, labelDto ->
            val label = JsonObject()
            label.addProperty("title", labelDto.title)
            val viewHolder = rv_label.getChildViewHolder(rv_label.getChildAt(index)) as? BaseViewHolder
            val recyclerView = viewHolder?.getView<RecyclerView>(R.id.rv_tags)
            val complieAdapter = recyclerView?.let {
                it.adapter as? ComplieAdapter
            }
            // The tags are joined with commas, so ["a","b"] becomes "a,b"; without a
            // ComplieAdapter the value is "".
            val tags = complieAdapter?.getTagList()?.joinToString(",") ?: ""
            label.addProperty("label", tags)
            // A row is dropped only when both its title and its tags are empty, so a row with no
            // title but tags "a" is still sent.
            if (!TextUtils.isEmpty(labelDto.title) || !TextUtils.isEmpty(tags)) {
                labels.add(label)
                // A null title is recorded as "" in the event's list.
                this.labels.add(labelDto.title ?: "")
            }
        }
        // Serializes to a JSON array of {"title","label"} objects, which is stored in fileExplain.
        params.fileExplain = JsonUtils.toJson(labels)
        presenter.updateFileLabel(params)
    }

    /**
     * Drag callback that remembers the position passed to the last onItemDragStart and vibrates on every onItemDragStart call.
     */
    class DragListener(private val adapter: SearchEditAdapter) : EmptyItemCallback() {

        /**
         * Holds the position passed to the last onItemDragStart, so onItemDragEnd can compare
         * against it.
         */
        private var lastPosition = 0

        override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, position: Int) {
            super.onItemDragEnd(viewHolder, position)
            // Only logs when the drag ends where it started; nothing else happens either way.
            if (lastPosition == position) {
                StockLog.logInfo(AppConstants.TAG, "移动前后位置相同")
            }
        }

        override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, position: Int) {
            super.onItemDragStart(viewHolder, position)
            lastPosition = position
            // Gives haptic feedback each time a drag begins.
            adapter.context.vibrate()
        }
    }
}
