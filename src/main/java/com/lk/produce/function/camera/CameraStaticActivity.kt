/*
 * Shows a paged list of camera snapshot records for one hkId, filtered by a chosen day and an
 * optional time, and polls for newer records at the top. User actions (picking a date or time,
 * clearing the time, pull-to-refresh, load-more) call loadPage, which cancels polling and sends a
 * CameraParams to the presenter. Results come back through onSuccess: responses with code 1 are
 * handled as poll results, and any other code is handled as a user page. Polling repeats every
 * LOOP_INTERVAL only while selectMode is 0, and only while the list is scrolled to the top.
 */
package com.lk.produce.function.camera

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common2.LoadingDialog
import app.common2.SimpleTextWatcher
import app.common2.setSafeClickListener
import app.picker.DatePickerHelper
import app.picker.TimePickerHelper
import com.example.commonsdk.LinearItemDecoration
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.camera.adapter.CameraAdapter
import com.lk.produce.function.camera.entity.CameraParams
import com.lk.produce.function.camera.entity.CameraStaticResp
import com.lk.produce.function.camera.presenter.CameraStaticPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import com.jaeger.library.StatusBarUtil
import mvp.ApiResponse

class CameraStaticActivity : BaseMvpActivity<CameraStaticPresenter>() {
    /**
     * Read from the intent extra and sent with every request; it is null if the extra is missing.
     */
    private var hkId: String? = null
    private lateinit var adapter: CameraAdapter
    private val tag = "CameraActivity"
    /**
     * queryDay and queryTime are copied from the day and time fields by text watchers, so setting
     * a field's text is what changes the query.
     */
    private var queryDay: String = ""
    private var queryTime: String = ""
    /**
     * 0 means no time is chosen and polling is allowed; onTimeSet sets it to 1, and in that mode
     * startLoop only cancels.
     */
    private var selectMode: Int = 0
    /**
     * The last page the user asked for; onSuccess uses it to choose between replacing and
     * appending.
     */
    private var pageNum: Int = 1
    private var pageSize: Int = 10
    private lateinit var dateDialogHelper: DatePickerHelper
    private lateinit var timeDialogHelper: TimePickerHelper

    /**
     * Mirrors the shown list; its first element is the anchor that poll results are compared
     * against.
     */
    private val resultList = arrayListOf<CameraStaticResp>()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Tells onSuccess to drop poll results that arrive after polling was stopped.
     */
    private var loopRunning = false
    /**
     * A single instance is kept so that removeCallbacks can cancel exactly this pending task.
     */
    private val loopRunnable = Runnable {
        loopTask()
    }

    companion object {
        const val LOOP_INTERVAL = 8 * 1000L

        fun start(context: Context, hkId: String, title: String) {
            val intent = Intent(context, CameraStaticActivity::class.java)
            intent.putExtra("hkId", hkId)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }

    /**
     * Setting the time text to null fires the watcher, which empties queryTime. loadPage(1) stops
     * polling, and startLoop then restarts it because selectMode is back to 0.
     */
    fun onClearClick(view: View) {
        findViewById<ImageView>(R.id.camera_close_iv).visibility = View.GONE
        findViewById<TextView>(R.id.tv_time).text = null
        selectMode = 0
        loadPage(1)
        startLoop()
    }

    fun onDateSet(year: Int, month: Int, day: Int) {
        val selectedDate = "$year-${DatePickerHelper.pad(month)}-${DatePickerHelper.pad(day)}"
        val tvDay: TextView = findViewById(R.id.tv_day)
        tvDay.text = selectedDate
        stopLoop()
        loadPage(1)
    }

    fun onDateClick(view: View) {
        dateDialogHelper.show()
    }

    /**
     * Seconds are dropped. Setting selectMode to 1 keeps polling off until the time is cleared.
     */
    fun onTimeSet(hour: Int, minute: Int, second: Int) {
        val selectedTime = "${TimePickerHelper.pad(hour)}:${TimePickerHelper.pad(minute)}"
        val tvTime: TextView = findViewById(R.id.tv_time)
        tvTime.text = selectedTime
        stopLoop()
        selectMode = 1
        loadPage(1)
    }

    fun onTimeClick(view: View) {
        timeDialogHelper.show()
    }

    /**
     * Requests the page after pageNum; loadPage then stores the new number in pageNum.
     */
    fun onLoadMore() {
        loadPage(pageNum + 1)
    }

    /**
     * Polls page 1 with loopFlag set, so pageNum and the loop state are left alone, then schedules
     * the next poll.
     */
    private fun loopTask() {
        loadPage(1, true)
        startLoop()
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        hkId = intent.getStringExtra("hkId")
        val title: String = intent.getStringExtra("title") ?: ""
        findViewById<CommonTitleView>(R.id.common_title).setTitle(title)
        // The snapshot request (CameraParams) takes no keyword, so the search bar is hidden.
        findViewById<View>(R.id.keyword_ll).visibility = View.GONE

        initListeners()

        adapter =
            CameraAdapter();
        adapter.loadMoreModule.setOnLoadMoreListener { onLoadMore() }
        // A refresh reloads page 1, and a successful page-1 result restarts polling.
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_rv).setupAdapter(
            adapter, LinearItemDecoration(
                0, 0, 0, 2,
                true
            ), onRefreshListener = { loadPage(1) }
        )

        // 监听滚动状态
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_rv).recyclerView.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                // Ensures stopLoop runs once per gesture, not on every switch between dragging and
                // settling.
                private var scrolled = false
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when (newState) {
                        RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {
                            if (!scrolled) {
                                scrolled = true
                                stopLoop()
                            }
                        }

                        RecyclerView.SCROLL_STATE_IDLE -> {
                            scrolled = false
                            // 滑动停止后判断是否在顶部
                            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                            val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                            // Polling runs only when the first item is visible, so the rows it
                            // prepends are in view.
                            if (firstVisibleItem == 0) {
                                startLoop()
                            } else {
                                stopLoop()
                            }
                        }
                    }
                }
            }
        )

        // 初始化状态栏
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        showLoading()
        loadPage(1)
    }

    override fun createPresenter(): CameraStaticPresenter {
        return CameraStaticPresenter()
    }

    override fun getLayoutId() = R.layout.activity_camera_list
    @SuppressLint("SetTextI18n")
    /*设置事件监听*/
    private fun initListeners() {
        // The close icon clears the chosen time.
        findViewById<ImageView>(R.id.camera_close_iv).setSafeClickListener {
            onClearClick(it)
        }
        findViewById<TextView>(R.id.tv_day).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                queryDay = this@CameraStaticActivity.findViewById<TextView>(R.id.tv_day).text.toString()
            }
        })

        findViewById<TextView>(R.id.tv_time).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                queryTime = this@CameraStaticActivity.findViewById<TextView>(R.id.tv_time).text.toString()
                // The icon is shown only when a time is set; onClearClick hides it again.
                if (this@CameraStaticActivity.findViewById<TextView>(R.id.tv_time).text.isNotEmpty()) {
                    (findViewById<ImageView>(R.id.camera_close_iv)).visibility = View.VISIBLE
                }
            }
        })

        dateDialogHelper =
            DatePickerHelper(this, 0, listener = { y, m, d -> onDateSet(y, m, d) })
        // Setting the initial day text fires the watcher, so queryDay holds this value from the
        // start.
        findViewById<TextView>(R.id.tv_day).text = dateDialogHelper.formatDate()
        findViewById<TextView>(R.id.tv_day).setSafeClickListener { onDateClick(it) }

        timeDialogHelper = TimePickerHelper(this, 0, listener = { h, m, s -> onTimeSet(h, m, s) })
        findViewById<TextView>(R.id.tv_time).setSafeClickListener { onTimeClick(it) }
    }

    private fun loadPage(pageNumber: Int, loopFlag: Boolean = false) {
        // User-driven calls set pageNum; polls leave it as it is.
        if (!loopFlag) pageNum = pageNumber
        // Cancelling the pending poll also clears loopRunning, so a poll already in flight is
        // dropped in onSuccess and cannot mix into the new page.
        if (!loopFlag) stopLoop()
        val params = CameraParams()
        params.hkId = hkId
        params.pageNum = pageNumber
        // Polls ask for 20 records, while user pages use pageSize (10).
        params.pageSize = if (loopFlag) 20 else
            pageSize
        params.loop = loopFlag
        // With queryDay D and queryTime "14:30", this gives "D 14:30:00". With no time it gives "D
        // " with a trailing space.
        params.queryDate = "$queryDay ${if (TextUtils.isEmpty(queryTime)) "" else queryTime + ":00"}"
        params.select = selectMode
        presenter.loadCameraImages(
            params
        )
    }

    /**
     * Removing any pending callback first keeps at most one poll queued.
     */
    private fun startLoop() {
        Log.i(tag, "startLoop 开始轮询")
        handler.removeCallbacks(loopRunnable)
        if (selectMode == 0) {
            loopRunning = true
            handler.postDelayed(loopRunnable, LOOP_INTERVAL)
        }
    }

    private fun stopLoop() {
        Log.i(tag, "stopLoop 停止轮询")
        loopRunning = false
        handler.removeCallbacks(loopRunnable)
    }

    /**
     * Polling is paused while the screen is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        stopLoop()
    }

    /**
     * On resume, polling restarts only if selectMode is 0.
     */
    override fun onResume() {
        super.onResume()
        startLoop()
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            when (data.action) {
                "camera-list-success" -> {
                    // Unchecked cast; the result is assumed to be a list of CameraStaticResp for
                    // this action.
                    val list = data.result as MutableList<CameraStaticResp>
                    if (data.code == 1) {//loop模式
                        //需要判断当前是否需要把最新的数据插入进去
                        //取第一个值
                        if (!loopRunning) {
                            Log.i(tag, "已经停止了轮训在不添加")
                            return
                        }
                        // With no anchor there is nothing to compare against, so polls add nothing
                        // until a user load fills the list.
                        val first = resultList.getOrNull(0)
                        if (first == null) return
                        //先查找list中第一个有没有相同的值，有则不用替换，没有这把拿到的插进去
                        val index = list.indexOfLast {
                            it.id == first.id
                        }
                        // An index of 0 means nothing is new. An index of -1 means the anchor was
                        // not among the 20 results; nothing is inserted in that case either.
                        if (index > 0) {
                            val subList = list.subList(0, index)
                            Log.i(tag, "有新的轮询数据待插入 ${subList.size}")
                            resultList.addAll(0, subList)
                            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_rv).addData(
                                0,
                                subList
                            )
                            // The list is scrolled back to the top only if the user was already
                            // there, so new rows do not push them down.
                            if ((findViewById<SwipeRefreshRecyclerView>(R.id.refresh_rv).recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() == 0) {
                                findViewById<SwipeRefreshRecyclerView>(R.id.refresh_rv).recyclerView.scrollToPosition(
                                    0
                                )
                            }
                        } else {
                            Log.i(tag, "无新的轮询数据")
                        }
                    } else {
                        // Page 1 replaces the whole list and restarts polling; later pages are
                        // appended.
                        if (pageNum == 1) {
                            resultList.clear()
                            resultList.addAll(list)
                            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_rv).setNewDataSimple(
                                resultList
                            )
                            startLoop()
                        } else {
                            resultList.addAll(list)
                            // Only the new page is passed on, while resultList keeps the full set.
                            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_rv).setData(list)
                        }
                        adapter.loadMoreModule.loadMoreComplete()
                        //无数据
                        if (list.isEmpty()) {
                            // An empty page tells the adapter there is nothing more to load.
                            adapter.loadMoreModule.loadMoreEnd()
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the loading dialog to the base class's loading state; initData calls this before the
     * first page loads.
     */
    override fun showLoading() {
        super.showLoading()
        loadingDialog.showDialog()
    }

    /**
     * Dismisses the dialog that showLoading opened.
     */
    override fun hideLoading() {
        super.hideLoading()
        loadingDialog.dismissDialog()
    }
}
