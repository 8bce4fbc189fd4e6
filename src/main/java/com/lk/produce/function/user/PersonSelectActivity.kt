/*
 * Shows a searchable, paged list of users and returns the ones the user picks to the caller. A
 * keyword submit, a pull-to-refresh or the first data load all request page 1 through the
 * presenter. Scrolling to the end requests the next page until the loaded count reaches the
 * server's total. Each "person-list-success" result is added to users, and the list is reset when
 * page 1 arrives. The whole list is then pushed to the refresh view. A tap toggles localIsSelect
 * on an adapter row and on users at the same index. The confirm button returns the selected users
 * under "data" with RESULT_OK.
 */
package com.lk.produce.function.user

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.bean.UserInfoDTO
import com.lk.produce.function.projectManage.entity.SelectPersonParam
import com.lk.produce.function.projectManage.presenter.SelectPersonPresenter
import com.lk.produce.function.user.adapter.SelectPersonAdapter
import com.lk.produce.widget.KeyWordSearchView
import com.lk.produce.widget.SwipeRefreshRecyclerView
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil
import app.common2.AppFacade
import app.common2.LoadingDialog
import app.common2.cannotBeRepeated
import app.common2.isEmpty

class PersonSelectActivity : BaseMvpActivity<SelectPersonPresenter>() {

    /**
     * This is the list given to the adapter. The click handler assumes that index i here is
     * adapter position i.
     */
    private val users = mutableListOf<UserInfoDTO>()
    private var keyword: String? = null
    private var pickSingle = true


    /**
     * pageNum is the page last requested, and loadedPage is the page last received. The page size
     * is fixed at 20, and total comes from the latest response.
     */
    private var pageNum = 1
    private var loadedPage = 0
    private var pageSize = 20
    private var total = 0

    companion object {
        /**
         * When a launcher is given, the screen opens through it so its result can be delivered.
         * Otherwise it opens with startActivity, and no result reaches the caller.
         */
        fun start(context: Context,pickSingle:Boolean,launcher: ActivityResultLauncher<Intent>?) {
            val intent = Intent(context, PersonSelectActivity::class.java)
            intent.putExtra("pickSingle",pickSingle)
            launcher?.launch(intent)?:context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_person_select
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        // The mode falls back to single pick when the extra is missing.
        this.pickSingle = intent.getBooleanExtra("pickSingle",true)
        loadingDialog = LoadingDialog(this)
        findViewById<KeyWordSearchView>(R.id.search_view).setListener(object :
            KeyWordSearchView.OnKeywordListener {
            override fun onKeywordSubmitted(keyword: String) {
                this@PersonSelectActivity.keyword = keyword
                showLoading()
                loadPage(1)
            }
        })
        adapter = SelectPersonAdapter().apply {
            loadMoreModule.setOnLoadMoreListener { loadMore() }
            setOnItemClickListener { adapter, view, position ->
                val clicked = adapter.getItem(position) as? UserInfoDTO ?: return@setOnItemClickListener
                if(pickSingle){
                    // In single-pick mode, every other selected row is cleared first, both in the
                    // adapter and in users. The tapped row is toggled afterwards, so tapping the
                    // selected row leaves nothing selected.
                    adapter.data.forEachIndexed { index, row ->
                        row as UserInfoDTO
                        if(row!=clicked && row.localIsSelect){
                            row.localIsSelect = false
                            users.getOrNull(index)?.localIsSelect = false
                            adapter.notifyItemChanged(index)
                        }
                    }
                }
                clicked.localIsSelect = clicked.localIsSelect.not()
                users.getOrNull(position)?.localIsSelect = clicked.localIsSelect
                adapter.notifyItemChanged(position)
                // The count comes from users. For example, two picks show "确认选择（2）", and zero
                // picks shows the bare label.
                val selectCount = users.filter { it.localIsSelect }.size
                findViewById<TextView>(R.id.submit_tv).text = "确认选择${if(selectCount>0) "（${selectCount}）" else ""}"
            }
        }

        val spaceWidth = resources.getDimensionPixelSize(R.dimen.space_12dp)
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setupAdapter(adapter, LinearItemDecoration(0,spaceWidth,0,0,true)) {
            loadPage(1)
        }
        findViewById<TextView>(R.id.submit_tv).cannotBeRepeated {
            val list = mutableListOf<UserInfoDTO>()
            users.forEach {
                if(it.localIsSelect){
                    list.add(it)
                }
            }
            // With nothing selected, a message is shown and the screen stays open.
            if(list.isEmpty()){
                AppFacade.showMessage(this,"请选择人员")
                return@cannotBeRepeated
            }
            val intent = Intent()
            intent.putParcelableArrayListExtra("data", ArrayList(list))
            setResult(RESULT_OK,intent)
            finish()
        }

        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        showLoading()
        loadPage(1)
    }

    override fun createPresenter(): SelectPersonPresenter {
        return SelectPersonPresenter()
    }

    private lateinit var adapter: SelectPersonAdapter

    private fun loadPage(page: Int) {
        pageNum = page
        presenter.queryPersons(
            SelectPersonParam(pageNum, pageSize, keyword)
        )
    }

    private fun loadMore() {
        // With a page size of 20 and loadedPage at 3, a total of 55 gives 60 ≥ 55, so loading
        // ends. A total of 70 requests page 4 instead.
        if (pageSize * loadedPage >= total) {
            //达到最大值，不需要再请求
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            loadPage(loadedPage + 1)
        }
    }

    override fun onError(data: Any?) {
        super.onError(data)
        // Setting an empty list covers a failed first load, when the adapter has no rows yet.
        if (adapter.isEmpty) {
            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(ArrayList())
        }
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            if (data.event == "person-list-success") {
                // A page-1 result replaces the rows instead of appending them. This is what makes
                // refresh and a new keyword start over.
                if (pageNum == 1) {
                    users.clear()
                }
                loadedPage = pageNum
                total = data.total
                users.addAll(data.data as MutableList<UserInfoDTO>)
                // The full accumulated list is pushed each time, not just the newly received page.
                findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(users as MutableList<Nothing>)
            }
        }
    }


}
