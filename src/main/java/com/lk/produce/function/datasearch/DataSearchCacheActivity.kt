/*
 * Shows locally cached data-search results in a swipe-refresh list and lets the user delete a
 * cached file. The presenter's loadLocalSearchHistory runs at startup and on each pull-to-refresh,
 * and its result reaches onSuccess, which replaces the list contents. An EventBus ListDTO event
 * triggers deleteCacheFile, which asks for confirmation, removes the matching download task and
 * then drops the row. The results list backs the adapter.
 */
package com.lk.produce.function.datasearch

import android.app.AlertDialog
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.datasearch.adapter.DataSearchAdapter
import com.lk.produce.function.datasearch.entity.DataSearchEntity
import com.lk.produce.function.datasearch.presenter.DataSearchPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import com.lzy.okserver.OkDownload
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.jaeger.library.StatusBarUtil
import app.common2.AppFacade
import app.common2.UrlUtil

class DataSearchCacheActivity : BaseMvpActivity<DataSearchPresenter>() {

    /**
     * Created in initViews over results, and its data list is searched when a row is deleted.
     */
    private lateinit var searchResultAdapter: DataSearchAdapter

    private val results = mutableListOf<DataSearchEntity.ListDTO>()

    override fun getLayoutId(): Int {
        return R.layout.ac_data_cache
    }

    override fun isEventBusEnabled() = true

    override fun initViews() {
        searchResultAdapter = DataSearchAdapter(results, mutableListOf())
        val pdd30 = resources.getDimensionPixelSize(R.dimen.pdd30)
        // The refresh callback reloads the same local history, so pulling re-reads the cache
        // instead of paging.
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_cache_lay).setup(
            searchResultAdapter,
            LinearItemDecoration(0, pdd30, 0, 0, true)
        ) { presenter.loadLocalSearchHistory() }
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        presenter.loadLocalSearchHistory()
    }

    override fun createPresenter(): DataSearchPresenter = DataSearchPresenter()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteCacheFile(event: DataSearchEntity.ListDTO) {
        val activity = this
        AlertDialog.Builder(this).setTitle(getString(R.string.warning)).setMessage(getString(R.string.file_delete_warning)).setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ensure) { _, _ ->
                // 删除
                val fileName = UrlUtil.getFileName(event.fileUrl)
                // The task is looked up by the file name taken from the URL, and if none exists
                // nothing is removed, yet the message still shows.
                val task = OkDownload.getInstance().getTask(fileName)
                task?.remove(true)
                AppFacade.showMessage(null, "文件已删除")
                // indexOf matches by equals, so when the event object is not in the data the index
                // is -1 and the list is left unchanged.
                val index = activity.searchResultAdapter.data
                    .indexOf(event)
                if (index != -1) {
                    activity.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_cache_lay)
                        .removeItemAt(index)
                }
            }.create().show()
    }

    override fun onSuccess(o: Any?) {
        super.onSuccess(o)
        if (o is DataSearchEntity) {
            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_cache_lay).setNewData(
                o.list as List<Nothing>, "暂无资料缓存", false
            )
            // The whole cache arrives in one result, so load-more is ended at once.
            searchResultAdapter.loadMoreModule.loadMoreEnd()
        }
    }
}
