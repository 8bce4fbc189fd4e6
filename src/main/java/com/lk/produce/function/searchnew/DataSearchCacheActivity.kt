/*
 * Lists locally cached search items loaded by the presenter and lets the user delete a cached
 * file. Pull-to-refresh and screen start both call loadCachedItems, and onSuccess replaces the
 * list with whatever comes back. Deletion starts from an EventBus event carrying the item. After a
 * confirmation dialog, the matching download task is removed along with its file, and the row is
 * dropped from the list.
 */
package com.lk.produce.function.searchnew

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.searchnew.adapter.DataCacheAdapter
import com.lk.produce.function.searchnew.entity.DataSearchDTO
import com.lk.produce.function.searchnew.entity.FilesDTO
import com.lk.produce.function.searchnew.presenter.DataSearchPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import download.FileKeyResolver
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.common2.AppFacade

class DataSearchCacheActivity : BaseMvpActivity<DataSearchPresenter>() {

    override fun getLayoutId(): Int = R.layout.activity_data_search_cache
    override fun isEventBusEnabled(): Boolean = true

    override fun createPresenter(): DataSearchPresenter {
        return DataSearchPresenter()
    }

    private lateinit var adapter: DataCacheAdapter
    /**
     * Backing list given to DataCacheAdapter.
     */
    private val items: MutableList<DataSearchDTO.ListItem> = mutableListOf()
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun initViews() {
        adapter = DataCacheAdapter(items)
        val spaceDp = resources.getDimensionPixelSize(R.dimen.dp_4)
        val recyclerView = findViewCached<SwipeRefreshRecyclerView>(R.id.refresh_cache_lay)
        recyclerView.setupAdapter(adapter, LinearItemDecoration(0, spaceDp, 0, 0, true)) {
            presenter.loadCachedItems()
        }
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null)
        com.jaeger.library.StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        presenter.loadCachedItems()
    }

    /**
     * Runs on the main thread for every posted DataSearchDTO.ListItem. Only the first file counts.
     * An item with no first file, or whose first file has no URL, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteCacheFile(event: DataSearchDTO.ListItem) {
        val cacheFile = event.files.getOrNull(0)
        if (cacheFile == null || cacheFile.fileUrl == null) {
            return
        }
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.file_delete_confirm))
            .setNegativeButton(R.string.common_cancel, null)
            .setPositiveButton(R.string.common_confirm, DialogInterface.OnClickListener { dialog, which ->
                onDeleteConfirm(cacheFile, event, dialog, which)
            })
            .create()
            .show()
    }

    /**
     * Replaces the list with the loaded items, passing the empty-state text, and ends load-more
     * because everything arrives in one response.
     */
    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        findViewCached<SwipeRefreshRecyclerView>(R.id.refresh_cache_lay)
            .setNewData(data as List<Nothing>, "暂无资料缓存", false)
        adapter.loadMoreModule.loadMoreEnd()
    }

    private fun onDeleteConfirm(
        cacheFile: FilesDTO,
        event: DataSearchDTO.ListItem,
        dialog: DialogInterface,
        which: Int
    ) {
        // The download task is looked up by the key derived from the file. When no task exists
        // nothing is removed, yet the deleted message still shows.
        val cacheKey = FileKeyResolver.getCacheKey(cacheFile)
        val task = com.lzy.okserver.OkDownload.getInstance().getTask(cacheKey)
        if (task != null) {
            task.remove(true)
        }
        AppFacade.showCenteredMessage(null, "文件已删除")
        // The row is found by equality with the event item and removed only if present.
        val position = adapter.data.indexOf(event)
        if (position != -1) {
            findViewCached<SwipeRefreshRecyclerView>(R.id.refresh_cache_lay).removeItemAt(position)
        }
    }

    // Looks a view up once and keeps it by id; a missing view is not cached.
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewCached(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        // The cast is unchecked, so a wrong T fails only at the caller, where the view is used as
        // that type.
        return view as T
    }
}
