/*
 * Lists the users related to the logged-in user and returns the one picked. The search text in
 * et_select and LoginHelper.userId go to SwitchUserPresenter on first load, pull-to-refresh, the
 * clear icon and the Enter key. A "switch_success" reply replaces items, marks any user matching
 * curUser, and sends the list to the view. A tap on a user row inside a LabelAdapter returns that
 * user as "work_switch_user". If the user's count is non-zero, it also asks the presenter to mark
 * the daily report read, then finishes.
 */
package com.lk.produce.function.arrangement

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import androidx.activity.result.ActivityResultLauncher

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.adapter.RelateSwitchUserAdapter
import com.lk.produce.function.arrangement.entity.RelateUserItem
import com.lk.produce.function.arrangement.entity.SwitchUserDTO
import com.lk.produce.function.arrangement.entity.UserDtoDTo
import com.lk.produce.function.arrangement.entity.WorkParams
import com.lk.produce.function.arrangement.presenter.SwitchUserPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView

import mvp.ApiResponse

import app.common2.AppUtils
import app.common2.bindDeleteIcon

/**
 * The activity passes itself to RelateSwitchUserAdapter, so child clicks from the nested label
 * lists arrive in onItemChildClick.
 */
class SwitchUserActivity : BaseMvpActivity<SwitchUserPresenter>(), OnItemChildClickListener {

    private var total: Int = 0
    private lateinit var adapter: RelateSwitchUserAdapter
    /**
     * Read from the "curUser" extra; it stays null when start got no user, and then no row is
     * marked by a non-null id.
     */
    private var curUser: UserDtoDTo? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_switch_user
    }

    override fun initViews() {
        curUser = intent.getSerializableExtra("curUser") as UserDtoDTo?

        adapter = RelateSwitchUserAdapter(this).apply {
            loadMoreModule.setOnLoadMoreListener {
                loadMore(this)
            }
        }

        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).apply {
            setupAdapter(
                this@SwitchUserActivity.adapter,
                LinearItemDecoration(0, 0, 0, 0, true)
            ) {
                requestPageFrom(page = 1)
            }
        }

        // Clearing the search box through the close icon reloads page 1 with the now empty text.
        findViewById<EditText>(R.id.et_select).bindDeleteIcon(findViewById<LinearLayout>(R.id.ll_close)) {
            requestPageFrom(page = 1)
        }

        findViewById<EditText>(R.id.et_select)
            .also { editText ->
                editText.setOnKeyListener(object : View.OnKeyListener {
                    override fun onKey(v: View, keyCode: Int, event: android.view.KeyEvent): Boolean {
                        // 按下回车键时
                        if (keyCode == android.view.KeyEvent.KEYCODE_ENTER &&
                            event.action == android.view.KeyEvent.ACTION_DOWN
                        ) {
                            // 隐藏键盘后重新加载第一页
                            AppUtils.setKeyboardVisible(false, editText)
                            requestPageFrom(page = 1)
                            // Returning true consumes the Enter key-down; all other keys, and
                            // Enter's key-up, return false and pass through to the EditText.
                            return true
                        }
                        return false
                    }
                })
            }
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null)
        com.jaeger.library.StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()

        loadPage(1)
    }

    private var page = 1
    /**
     * Example for loadMore: with total 45, page 2 gives 40 < 45, so page 3 is requested; at page
     * 3, 60 >= 45 ends paging.
     */
    private var pageSize = 20
    private val items = mutableListOf<RelateUserItem>()
    override fun createPresenter(): SwitchUserPresenter {
        return SwitchUserPresenter()
    }

    private fun loadPage(page: Int) {
        this@SwitchUserActivity.page = page
        // The request carries only the search text and user id, and the page number stays in the
        // field that loadMore reads.
        presenter.loadRelateUsers(
            WorkParams(
                findViewById<EditText>(R.id.et_select).text.toString(),
                LoginHelper.userId
            )
        )
    }

    private fun requestPageFrom(page: Int) {
        loadPage(page)
    }

    private fun loadMore(adapter: RelateSwitchUserAdapter) {
        if (pageSize * page >= total) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            loadPage(page + 1)
        }
    }


    override fun onError(error: Any?) {
        super.onError(error)
        when (error) {
            is ApiResponse<*> -> {
                when (error.tag) {
                    "switch_fail" -> {
                        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).refreshEmptyState()
                    }
                }
            }
        }
    }


    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        when (result) {
            is ApiResponse<*> -> {
                when (result.tag) {
                    "switch_success" -> {
                        total = result.total
                        // Every success replaces items rather than appending to it, whatever page
                        // was requested.
                        items.clear()
                        // A missing or non-list data value yields an empty list instead of a
                        // crash.
                        items.addAll(result.data as? List<RelateUserItem> ?: ArrayList())

                        // 标记当前已选中的用户
                        items.forEach { item ->
                            item.userList?.forEach { userDto: SwitchUserDTO ->
                                if (userDto.userId == curUser?.userId) {
                                    // When curUser is null the right side is null, so only a
                                    // userDto whose userId is null would be marked.
                                    userDto.localIsSelect = true
                                }
                            }
                        }
                        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).apply {
                            // The text is what the view shows when items is empty.
                            setNewData(items, "暂无关联人")
                        }
                    }
                }
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (adapter) {
            is RelateSwitchUserAdapter.LabelAdapter -> {
                // A stale position that has no item is ignored.
                adapter.getItemOrNull(position)?.let { item ->

                    setResult(RESULT_OK, Intent().also {
                        // The returned user carries only userId and name, copied from the tapped
                        // row.
                        it.putExtra("work_switch_user", UserDtoDTo().also { user ->
                            user.userId = item.userId
                            user.name = item.userName
                        })
                    })
                    // The read request is sent just before finish, and nothing waits for its
                    // reply.
                    if (item.count != 0) {
                        presenter.markDailyReportRead(item.userId)
                    }
                    finish()
                }
            }
        }
    }

    companion object {
        fun start(context: Activity, curUser: UserDtoDTo?, launcher: ActivityResultLauncher<Intent>? = null) {
            Intent(context, SwitchUserActivity::class.java).apply {
                curUser?.let {
                    putExtra("curUser", it)
                }
                // Without a launcher, the result comes back to the calling Activity's
                // onActivityResult under request code 1002.
                launcher?.launch(this) ?: context.startActivityForResult(this, 1002)
            }
        }
    }
}
