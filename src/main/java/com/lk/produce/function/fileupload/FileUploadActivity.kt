/*
 * Shows a paged list of files and uploads either selected files or all of them through
 * FileUploadPresenter. pageNum holds the page last requested and loadedPageNum the last page that
 * arrived. The first load and the refresh handler ask for page 1, and load-more asks for the next
 * page until pageSize*pageNum reaches total. Replies come back through onSuccess, keyed by type: a
 * file-list page is appended to fileList, which is cleared for page 1, and an upload result
 * removes the uploaded rows or clears the list. Tapping a row toggles its selection.
 * refreshSelection then rebuilds the id list and the button label.
 */
package com.lk.produce.function.fileupload

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.function.fileupload.adapter.FileUploadAdapter
import com.lk.produce.function.fileupload.entity.FileUploadEntity
import com.lk.produce.function.fileupload.entity.UploadFileParam
import com.lk.produce.function.fileupload.presenter.FileUploadPresenter
import app.common2.AppFacade
import app.common2.LoadingDialog
import app.common2.bindClick
import app.common2.isDataEmpty
import kotlinx.android.synthetic.main.activity_file_upload.*
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil

class FileUploadActivity : BaseMvpActivity<FileUploadPresenter>(), View.OnClickListener {
    /**
     * loadPage sets this before each request; onError rolls it back to loadedPageNum.
     */
    private var pageNum = 1

    // Page of the last list response received; pageNum returns to it when a request fails.
    private var loadedPageNum = 1
    private var pageSize = 20
    private var total: Int = 0

    private lateinit var adapter: FileUploadAdapter

    //文件列表
    private val fileList = mutableListOf<FileUploadEntity>()

    //是否全部选中
    private var allSelected = true

    //选中的id集合
    private val selectedFileIds = mutableListOf<Int>()

    override fun initViews() {
        loadingDialog = LoadingDialog(this).apply {
            setDismissible(false)
        }
        adapter = FileUploadAdapter().apply {
            setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // A child view tap uploads just that row's file as type 2 with a one-id list,
                    // the same form the button uses for a partial selection.
                    val entity = adapter.getItemOrNull(position) as? FileUploadEntity ?: return
                    getPresenter().uploadFile(
                        UploadFileParam(
                            2,
                            mutableListOf(entity.fileId)
                        )
                    )
                }
            })
            loadMoreModule.setOnLoadMoreListener { loadMore() }
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    val entity = adapter.getItemOrNull(position) as? FileUploadEntity ?: return
                    // The flag is toggled before refreshSelection so the button label reflects the
                    // new state.
                    entity.isSelect = !entity.isSelect
                    refreshSelection()
                    adapter.notifyItemChanged(position)
                }
            })
        }

        // The trailing lambda passed to setupAdapter restarts from page 1.
        val spaceHeight = resources.getDimensionPixelSize(R.dimen.dp_12)
        refresh_lay.setupAdapter(
            adapter,
            LinearItemDecoration(
                0,
                spaceHeight,
                0,
                0,
                true
            ),
        ) { loadPage(1) }

        upload_file_btn.bindClick(this)
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        showLoading()
        loadPage(1)
    }


    private fun loadPage(page: Int) {
        pageNum = page
        getPresenter().loadFileList(CommonPageParam(pageNum, pageSize))
    }

    private fun loadMore() {
        // With pageSize 20 and pageNum 3, a total of 55 gives 60 >= 55, so loading ends. A total
        // of 65 would request page 4.
        if (pageSize * pageNum >= total) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            //加载下一页
            loadPage(pageNum + 1)
        }
    }

    /**
     * 刷新选中的状态
     */
    private fun refreshSelection() {
        selectedFileIds.clear()
        var selectCount = 0
        adapter.data.filter { it.isSelect }.forEach {
            selectedFileIds.add(it.fileId)
            selectCount++
        }
        // An empty selection counts as all. For example, 3 of 5 selected gives false and the label
        // "批量上传" (batch upload), while 0 or 5 selected gives "全部上传" (upload all).
        allSelected = if (selectCount == 0) true else selectCount == adapter.data.size
        upload_file_btn.text = if (allSelected) "全部上传" else "批量上传"
    }

    override fun getLayoutId(): Int = R.layout.activity_file_upload

    override fun createPresenter() = FileUploadPresenter()

    override fun onClick(v: View) {
        when (v.id) {
            R.id.upload_file_btn -> {
                // Recomputed before reading, because adapter data may have changed since the last
                // tap, for example after a new page was appended.
                refreshSelection()
                if (allSelected) {
                    // Type 1 with null ids uploads everything. onSuccess answers type 1 by
                    // clearing the whole list.
                    getPresenter().uploadFile(UploadFileParam(1, null))
                } else {
                    getPresenter().uploadFile(UploadFileParam(2, selectedFileIds))
                }
            }
        }
    }

    override fun onError(error: Any?) {
        super.onError(error)
        // A failed load-more can be retried for the same page. For example, loading page 3 after
        // page 2 fails, so pageNum falls back to 2 and the next loadMore asks for page 3 again.
        pageNum = loadedPageNum
        // Rows already shown stay after a failure. Only an empty list is handed to refresh_lay.
        if (adapter.isDataEmpty()) {
            refresh_lay.setNewDataSimple(ArrayList())
        }
    }

    override fun onSuccess(response: Any?) {
        super.onSuccess(response)
        if (response !is ApiResponse<*>) {
            return
        }
        when (response.type) {
            "file-list-success" -> {
                // Page 1 replaces the accumulated rows and later pages append to them.
                if (pageNum == 1) {
                    fileList.clear()
                }
                loadedPageNum = pageNum
                // The total from the reply drives the end-of-list check in loadMore.
                this.total = response.total
                val list = response.data as MutableList<FileUploadEntity>
                fileList.addAll(list)
                // The whole accumulated list is pushed each time, not only the new page.
                refresh_lay.setNewDataSimple(fileList as MutableList<Nothing>)
            }

            "upload-file-result" -> {
                // The reply carries the UploadFileParam that was sent, so the handler knows which
                // files went up.
                val params = response.data as UploadFileParam
                AppFacade.showCenteredMessage(null, "上传成功")
                // For a partial upload, each row whose fileId appears in fileIds is removed. For
                // example, ids [4, 7] drop the rows for files 4 and 7 and keep the rest.
                if (params.type != 1) {
                    val iterator = fileList.iterator()
                    while (iterator.hasNext()) {
                        val item = iterator.next()
                        for (fileId in params.fileIds) {
                            if (fileId == item.fileId) {
                                iterator.remove()
                            }
                        }
                    }
                    refresh_lay.setNewDataSimple(fileList as MutableList<Nothing>)
                } else {
                    // Everything was uploaded, so the list is emptied, while pageNum and total
                    // keep their values.
                    fileList.clear()
                    refresh_lay.setNewDataSimple(fileList as MutableList<Nothing>)
                }
            }
        }
    }
}
