/*
 * Shows a paged, keyword-searchable list of GoByPageEntity rows for one factory type, split into
 * district tabs built from a filter list fetched through GoPresenter. loadData either asks for the
 * district filters, when none is selected or a reload is forced, or asks for one page of rows.
 * Results come back through onSuccess, keyed by ApiResponse.type. Each result either rebuilds the
 * tabs, replaces or appends pages, or patches single rows after photo, delete and banner-delete
 * calls. filterEntities, selectFilter, the paging counters and pageEntities are shared by all
 * these paths. Photo actions go through pickImage: permission, capture, copy, compress, then a
 * query by picture or a base64 upload.
 */
package com.lk.produce.function.go

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import mvp.ApiResponse
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.example.commonsdk.SystemMediaPickerActivity
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.google.android.material.tabs.TabLayout
import com.lk.produce.R
import com.lk.produce.function.go.adapter.GoByPageAdapter
import com.lk.produce.function.go.entity.BytakepictureParams
import com.lk.produce.function.go.entity.DeletePicParam
import com.lk.produce.function.go.entity.GoByPageEntity
import com.lk.produce.function.go.entity.GoByPageParams
import com.lk.produce.function.go.entity.GoDelectParams
import com.lk.produce.function.go.entity.GoEntity
import com.lk.produce.function.go.entity.GoParams
import com.lk.produce.function.go.entity.TakePhotoQueryEntity
import com.lk.produce.function.go.entity.TakePictureParams
import com.lk.produce.function.go.presenter.GoPresenter
import com.lk.produce.widget.KeyWordSearchView
import com.lk.produce.widget.SwipeRefreshRecyclerView
import app.filter.FilterPopup
import org.greenrobot.eventbus.Subscribe
import permission.PermissionDialog
import app.common2.AppFacade
import app.common2.FileUtils
import app.common2.LoadingDialog
import app.common2.MediaPicker
import app.common2.safeClick
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.ArrayList
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.DataSource
import com.chad.library.adapter.base.listener.OnItemChildClickListener

/**
 * Implements View.OnClickListener so that the four header views registered with safeClick in
 * initViews all route to onClick.
 */
class GoActivity : BaseMvpActivity<GoPresenter>(), View.OnClickListener {
    /**
     * Read from the "factoryType" intent extra, defaulting to 0. It picks the title and goes into
     * every filter, picture and upload request.
     */
    private var factoryType = 0
    private lateinit var goByPageAdapter: GoByPageAdapter
    /**
     * Total row count reported by the server for the current district and keyword. The load-more
     * check compares it with loadedPage * pageSize.
     */
    private var totalCount = 0

    /**
     * Currently selected district. While it is null, loadData fetches the filter list instead of
     * rows.
     */
    private var selectFilter: GoEntity? = null
    /**
     * Page of the request in flight. onSuccess reads it to decide whether a list result replaces
     * or extends pageEntities.
     */
    private var pageNum = 1
    /**
     * Last page whose rows have arrived. Load-more asks for the page after it.
     */
    private var loadedPage = 0
    private var pageSize = 20
    /**
     * Rows of all pages loaded so far, in display order. Its indexes are used as adapter positions
     * when single rows are replaced.
     */
    private val pageEntities = mutableListOf<GoByPageEntity>()

    /**
     * Districts in the same order as the tabs, so a tab position indexes straight into this list.
     */
    private val filterEntities = mutableListOf<GoEntity>()

    /**
     * Handles the return from EditFilterActivity whatever the result code. It fetches the filters
     * again and reloads only when they differ from the local copy.
     */
    private val activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {

            showLoading()
            presenter.getGoFilter(GoParams(factoryType)) { datas ->
                hideLoading()
                // Different counts mean a change. With equal counts every local entry is checked.
                // For example, local ids [1,2] against new ids [1,3] flags the missing id 2.
                // Matching ids whose toString() differ are also flagged.
                var modify = datas.size != filterEntities.size
                if (datas.size == filterEntities.size) {
                    for (local in filterEntities) {
                        if (datas.none { it.id == local.id }) {
                            modify = true
                        }
                        for (new in datas) {
                            if (new.id == local.id) {
                                if (new.toString() != local.toString()) {
                                    modify = true
                                }
                            }
                        }
                    }
                }
                if (modify) {
                    //上一个页面有修改记录，需要刷新数据
                    showLoading()
                    // filterReload forces loadData to fetch the filter list again even though a
                    // district is still selected.
                    this.loadData(1, true)
                }
            }
        }
    override fun getLayoutId(): Int
        = R.layout.activity_go

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    override fun initViews() {
        // Any value other than 1 or 2, including the default 0, leaves the title empty.
        factoryType = intent.getIntExtra("factoryType", 0)

        val title = findViewById<CommonTitleView>(R.id.common_title)
        title.setTitle(
            when (factoryType) {
                1 -> "示例工厂"
                2 -> "深汕工厂"
                else -> ""
            }
        )
        // Not cancelable, so the user cannot dismiss it while a picture is processed. The
        // pickImage error paths dismiss it.
        loadingDialog = LoadingDialog(this)
        loadingDialog.setCancelable(false)
        // All four views share this activity's onClick.
        safeClick(findViewById<View>(R.id.pic_query_rl), this)
        safeClick(findViewById<View>(R.id.pic_enter_rl), this)
        safeClick(findViewById<View>(R.id.bt_tv_adddistricts), this)
        safeClick(findViewById<View>(R.id.ll_all), this)

        goByPageAdapter = GoByPageAdapter()
        // The adapter calls this when the user scrolls to the end of the list.
        goByPageAdapter.loadMoreModule.setOnLoadMoreListener {
            // This stops paging once the loaded pages cover the total. For example, at loadedPage 3
            // and pageSize 20, 60 >= 55 means all 55 rows are in and no more are requested.
            if ((loadedPage * pageSize) >= totalCount) {
                goByPageAdapter.loadMoreModule.loadMoreEnd()
            } else {
                // Asks for the next page. Its result is appended because pageNum will not be 1.
                loadData(loadedPage + 1)
            }
        }
        goByPageAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // getItemOrNull guards against a position that is no longer in the adapter.
                val resp = adapter.getItemOrNull(position)
                if (resp is GoByPageEntity) {
                    // The action runs 200 ms after the tap. resp is captured at tap time, so it
                    // still refers to the tapped row.
                    view.postDelayed({
                        when (view.id) {
                            R.id.content -> {
                                //查看详情
                                GoDetailActivity.start(
                                    this@GoActivity,
                                    resp.id,
                                    selectFilter?.districtName ?: ""
                                )
                            }

                            R.id.take_photo_iv -> {
                                //拍照录入
                                pickImage(view, resp.id)
                            }

                            R.id.delete_iv -> {
                                //删除
                                showDeleteDialog(resp)
                            }
                        }
                    }, 200L)
                }
            }
        })
        val decoration = LinearItemDecoration(
            0,
            resources.getDimensionPixelSize(R.dimen.base_dp_20), 0, 0, true
        )
        val swipeRefresh = findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)

        // Pull-to-refresh reloads page 1 of the current district with the current keyword.
        swipeRefresh.setupAdapter(goByPageAdapter, decoration) {

            loadData(1)
        }

        findViewById<KeyWordSearchView>(R.id.search_view).setListener(object :
            KeyWordSearchView.KeywordListener {
            override fun onKeywordSubmitted(keyword: String) {

                // The keyword argument is not used, because loadData reads the search view text
                // itself.
                loadData(1)
            }
        })
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null)
        com.jaeger.library.StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        // selectFilter is still null here, so this first call fetches the district filters.
        loadData(1)
    }

    private fun showDeleteDialog(entity: GoByPageEntity) {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.lk_delete))
            .setMessage(getString(R.string.lk_delete_message))
            .setNegativeButton(R.string.app_cancel, null)
            .setPositiveButton(R.string.app_confirm) { _, _ ->

                val deleteParams = GoDelectParams()
                // Deletes a single row by id. The matching success arrives in onSuccess as
                // "list-del-success", with the deleted id in res.value.
                deleteParams.ids = arrayListOf(entity.id)
                presenter.getLK_go_deleteLkSchedulingById(deleteParams)
            }
            .create()
            .show()
    }

    override fun createPresenter(): GoPresenter {
        return GoPresenter()
    }

    /**
     * pageNum is set before the request so that onSuccess can tell a fresh list from an appended
     * page. The loading dialog is shown only for page 1, not for load-more pages.
     */
    private fun loadData(page: Int, filterReload: Boolean = false) {
        pageNum = page
        if (page == 1) {
            showLoading()
        }
        val currentFilter = selectFilter
        // Fetches the filters when a reload is forced or no district is chosen yet. Otherwise it
        // requests one page of rows.
        if (filterReload || currentFilter == null) {
            presenter.loadGoFilters(factoryType)
        } else {
            val param = GoByPageParams()
            // The factory value comes from the selected district entry, converted to Int, not from
            // the activity's factoryType field.
            param.factoryName = currentFilter.factoryType.toInt()
            param.district = currentFilter.districtName
            param.pageNum = page
            param.pageSize = pageSize
            // The keyword is read at request time, so later pages use whatever the search box
            // holds then.
            param.keyWord = findViewById<KeyWordSearchView>(R.id.search_view).text
            presenter.requestList(param)
        }
    }

    /**
     * Receives DeletePicParam events posted over EventBus, which isEventBusEnabled turns on. The
     * result comes back as "delete-banner-success".
     */
    @Subscribe
    fun deleteBannerPic(param: DeletePicParam) {
        presenter.deleteBannerPic(param)
    }

    /**
     * view.id picks the outcome after capture. id is null for the two header buttons and is the
     * row id for take_photo_iv.
     */
    private fun pickImage(view: View, id: Int?) {
        val message =
            getString(R.string.app_name) + "需要使用您的相机权限和文件存储权限，用于信息录入"

        // The capture chain runs only inside onGranted, after both the camera and storage
        // permissions are given.
        PermissionDialog.request(
            this,
            PermissionDialog.Rationale(this, message),
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ), object : PermissionDialog.Listener {
                @SuppressLint("CheckResult")
                override fun onGranted() {
                    val errorMsg = "数据异常，请重新选择"
                    // Fixed file name in the external cache, so each capture overwrites the
                    // previous copy.
                    val imageFile = File(externalCacheDir, "go_pic.png")
                    Observable.create<Uri> { emitter ->
                        SystemMediaPickerActivity.start(
                            this@GoActivity,
                            singleOpt = SystemMediaPickerActivity.OPT_TAKE_PHOTO,
                            resultListener = object : MediaPicker.PickerCallback {
                                override fun onCancel() {
                                    super.onCancel()
                                    // Cancel completes with no item. The loading dialog never
                                    // shows and neither subscriber callback runs.
                                    emitter.onComplete()
                                }

                                override fun onNoResult() {
                                    emitter.onError(RuntimeException(errorMsg))
                                }

                                override fun onMultipleResult(
                                    type: Int,
                                    resultsUri: MutableList<Uri>?,
                                    resultsPath: MutableList<String>?
                                ) {
                                    super.onMultipleResult(type, resultsUri, resultsPath)
                                    // Only the first returned uri is used. An empty or null list
                                    // is treated as an error.
                                    val uri = resultsUri?.getOrNull(0)
                                    if (uri == null) {
                                        emitter.onError(RuntimeException(errorMsg))
                                    } else {
                                        emitter.onNext(uri)
                                        emitter.onComplete()
                                    }
                                }
                            })
                    }
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            // The dialog is shown only once a uri has arrived, so a cancelled
                            // capture leaves the screen untouched.
                            loadingDialog.show()
                        }
                        .observeOn(Schedulers.io())
                        .flatMap { uri ->
                            Observable.create<File> { emitter ->
                                Glide.with(this@GoActivity).downloadOnly().load(uri)
                                    .listener(object : RequestListener<File> {
                                        override fun onLoadFailed(
                                            e: GlideException?,
                                            model: Any?,
                                            target: Target<File>?,
                                            isFirstResource: Boolean
                                        ): Boolean {
                                            emitter.onError(RuntimeException(errorMsg))
                                            // Returning false leaves Glide's normal handling in
                                            // place. The emitter has already received the outcome.
                                            return false
                                        }

                                        override fun onResourceReady(
                                            resource: File?,
                                            model: Any?,
                                            target: Target<File>?,
                                            dataSource: DataSource?,
                                            isFirstResource: Boolean
                                        ): Boolean {
                                            if (resource != null) {
                                                emitter.onNext(resource)
                                                emitter.onComplete()
                                            } else {
                                                emitter.onError(RuntimeException(errorMsg))
                                            }
                                            return false
                                        }
                                    }).submit()
                            }
                        }
                        .map {
                            // The old copy is removed first, so imageFile always holds only the
                            // latest capture before it is compressed.
                            FileUtils.deleteFileQuietly(imageFile)
                            FileUtils.copyFile(it.absolutePath, imageFile.absolutePath)
                            File(imageFile.absolutePath)
                        }
                        .flatMap {
                            Observable.create<File> { emitter ->
                                me.shaohui.advancedluban.Luban.compress(imageFile, externalCacheDir)
                                    .putGear(me.shaohui.advancedluban.Luban.FIRST_GEAR)
                                    .launch(object : me.shaohui.advancedluban.OnCompressListener() {
                                        override fun onSuccess(file: File) {
                                            emitter.onNext(file)
                                            emitter.onComplete()
                                        }

                                        override fun onError(e: Throwable) {
                                            emitter.onError(RuntimeException(errorMsg))
                                        }
                                    })
                            }
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ file ->
                            if (view.id == R.id.pic_query_rl) {
                                val param = BytakepictureParams()
                                param.file = file
                                param.factoryType = factoryType
                                // Only the compressed file and the factory type are sent for the
                                // picture query. Its answer arrives as "pic-query-success".
                                presenter.queryMachineCodeByPicture(
                                    factoryType,
                                    file
                                )
                            } else if ((view.id == R.id.pic_enter_rl) || (view.id == R.id.take_photo_iv)) {
                                try {
                                    // The compressed file is decoded and re-encoded as PNG, so the
                                    // uploaded bytes are PNG whatever format Luban wrote.
                                    val baos = ByteArrayOutputStream()
                                    val bitmap =
                                        BitmapFactory.decodeFile(file.absolutePath)
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                                    val bytes = baos.toByteArray()
                                    baos.close()
                                    // The bitmap is freed once its bytes are in the array, before
                                    // the base64 string is built.
                                    bitmap.recycle()

                                    val param = TakePictureParams()
                                    // The district comes from the selected tab. id stays null for
                                    // pic_enter_rl uploads.
                                    param.district = selectFilter?.districtName
                                    param.factoryType = factoryType
                                    param.imageBase64 =
                                        Base64.encodeToString(bytes, Base64.DEFAULT)
                                    param.id = id
                                    // The same parameters go to one of two presenter calls, chosen
                                    // by the view that started the capture.
                                    if (view.id == R.id.pic_enter_rl) {

                                        presenter.takePictureForScheduling(param)
                                    } else if (view.id == R.id.take_photo_iv) {
                                        presenter.machineTakePicture(param)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    // A decode or encode failure dismisses the dialog and shows
                                    // the generic message.
                                    loadingDialog.dismiss()
                                    AppFacade.showCenteredMessage(null, errorMsg)
                                }
                            }
                        }, { e ->
                            loadingDialog.dismiss()
                            // Every RuntimeException(errorMsg) raised earlier in the chain ends
                            // here, so the user sees the generic text.
                            AppFacade.showCenteredMessage(this@GoActivity, e.message)
                        })
                }
            })
    }

    override fun onClick(v: View) {
        when (v.id) {
            // A copy of filterEntities is passed, so the editor cannot change the local list. The
            // comparison in activityLauncher relies on that.
            R.id.bt_tv_adddistricts -> {
                //添加工位
                EditFilterActivity.launch(
                    activityLauncher,
                    this,
                    factoryType,
                    ArrayList(filterEntities)
                )
            }

            R.id.pic_enter_rl, R.id.pic_query_rl -> {
                // Header captures carry no row id.
                pickImage(v, null)
            }

            R.id.ll_all -> {
                //查看所有
                FilterPopup(
                    this,
                    findViewById<CommonTitleView>(R.id.common_title),
                    filterEntities, object : FilterPopup.FilterSelectListener {
                        override fun onSelected(item: GoEntity) {
                            // Picking the district already selected does nothing. Otherwise the
                            // matching tab is also selected, so the tab strip matches the popup
                            // choice.
                            if (selectFilter != item) {
                                selectFilter = item
                                val index = filterEntities.indexOf(selectFilter)
                                if (index >= 0) {
                                    findViewById<TabLayout>(R.id.filter_tl).getTabAt(index)
                                        ?.select()
                                }
                                loadData(1)
                            }
                        }
                    }).showAsDropDown()
            }
        }
    }

    /**
     * Keeps isLocalSelect on each district in step with the selected tab, and loads page 1
     * whenever a new tab is chosen.
     */
    private val tabListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            // Assumes tab positions match filterEntities indexes, which holds when every tab was
            // added in onSuccess.
            val filter = filterEntities[tab.position]
            filter.isLocalSelect = true
            selectFilter = filter
            loadData(1)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            filterEntities[tab.position].isLocalSelect = false
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
        }
    }

    override fun onSuccess(res: Any) {
        if (res is ApiResponse<*>) {
            // "filter-list-result" replaces the districts and rebuilds the tabs, and the first
            // district becomes the default selection.
            if (res.type == "filter-list-result") {

                val list = res.data as MutableList<GoEntity>
                filterEntities.clear()
                filterEntities.addAll(list)
                // An empty list leaves selectFilter null, so the next loadData fetches filters
                // again.
                selectFilter = filterEntities.getOrNull(0)?.also {
                    it.isLocalSelect = true
                }

                findViewById<LinearLayout>(R.id.filter_ll).visibility =
                    if (filterEntities.isNotEmpty()) View.VISIBLE else View.GONE
                findViewById<TabLayout>(R.id.filter_tl).run {

                    this.removeAllTabs()
                    // The listener is removed before tabs are added. Adding the first tab selects
                    // it, so without this the rebuild would fire onTabSelected and load rows.
                    this.removeOnTabSelectedListener(tabListener)
                    for (index in 0 until filterEntities.size) {
                        val tab = this.newTab()
                        // Label is the district name with its count in full-width parentheses, for
                        // example a count of 5 gives "name（5）".
                        tab.text =
                            filterEntities[index].districtName + "（" + filterEntities[index].count + "）"
                        try {
                            // Reflection reaches the tab's private textView to turn off all caps.
                            // addTab sits inside the try, so a tab is added only when this lookup
                            // succeeds.
                            val clazz = TabLayout.TabView::class.java
                            val field = clazz.getDeclaredField("textView")
                            field.isAccessible = true
                            val textview = field[tab.view] as TextView
                            //这里改大写为false
                            textview.isAllCaps = false
                            this.addTab(tab)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    findViewById<TabLayout>(R.id.filter_tl).setOnTabSelectedListener(
                        tabListener
                    )

                }
                // With no districts the list is emptied and totalCount reset, so stale rows from a
                // previous district do not stay visible.
                if (findViewById<LinearLayout>(R.id.filter_ll).visibility == View.GONE) {
                    totalCount = 0
                    pageEntities.clear()
                    findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(
                        ArrayList()
                    )
                }
            } else if (res.type == "go-list-success") {
                // Page 1 replaces the rows and later pages append. For example, page 2 of 20 rows
                // after page 1 gives 40 rows.
                if (pageNum == 1) {
                    pageEntities.clear()
                }
                loadedPage = pageNum
                // For list results, res.value carries the server's total, which the load-more
                // check uses.
                totalCount = res.value
                pageEntities.addAll(res.data as MutableList<GoByPageEntity>)
                findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(
                    pageEntities as MutableList<Nothing>
                )
            } else if (res.type == "machine-pic-success") {
                // Replaces the uploaded row with the server's copy but keeps localOpenType from
                // the old item.
                val entity = res.data as? GoByPageEntity ?: return
                var position = -1
                for ((index, item) in pageEntities.withIndex()) {
                    if (entity.id == item.id) {
                        entity.localOpenType = item.localOpenType
                        position = index
                    }
                }
                // A row that is no longer loaded is ignored.
                if (position != -1) {
                    pageEntities[position] = entity
                    goByPageAdapter.setData(position, entity)
                }
            } else if (res.type == "list-del-success") {
                //删除数据成功
                selectFilter?.run {
                    // The count is decremented but never below 0, and the tab label is rebuilt in
                    // the same "name（count）" form.
                    this.count = Math.max(this.count - 1, 0)
                    findViewById<TabLayout>(R.id.filter_tl).getTabAt(
                        filterEntities.indexOf(selectFilter)
                    )?.text = selectFilter?.districtName + "（" + (selectFilter?.count ?: 0) + "）"
                }
                val id = res.value
                // The deleted id is looked up separately in pageEntities and in the adapter data.
                // Only an adapter position that is found is removed from the view.
                pageEntities.removeAll { it -> it.id == id }
                var pos = -1
                for ((index, item) in goByPageAdapter.data.withIndex()) {
                    if (item.id == id) {
                        pos = index
                    }
                }
                if (pos != -1) {
                    findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).removeItemAt(pos)
                }

                AppFacade.showMessageRes(this, R.string.delete_successed)
            } else if (res.type == "delete-banner-success") {
                //删除图片成功
                val param = res.data as DeletePicParam

                var position = -1
                var entity: GoByPageEntity? = null
                for ((index, item) in pageEntities.withIndex()) {
                    // A null id in the event matches no row, so nothing is updated.
                    if (param.id != null && item.id == param.id) {
                        item.machineImagePath = param.machineImagePath
                        entity = item
                        position = index
                    }
                }
                if (position != -1) {
                    // entity is set in the same step as position, so it is non-null here.
                    goByPageAdapter.setData(position, entity!!)
                }
            } else if (res.type == "pic-query-success") {
                //查询信息
                val entity = res.data as? TakePhotoQueryEntity ?: return
                // A recognised code is put into the search box, so the reload that follows filters
                // by it.
                if (!TextUtils.isEmpty(entity.code)) {
                    findViewById<KeyWordSearchView>(R.id.search_view).text = entity.code
                }
                // In the same district the list simply reloads. Otherwise selecting the matching
                // tab runs onTabSelected, which loads page 1 with the new keyword.
                if (selectFilter?.districtName == entity.district) {
                    loadData(1)
                } else {
                    for ((index, item: GoEntity) in filterEntities.withIndex()) {
                        if (item.districtName == entity.district) {
                            findViewById<TabLayout>(R.id.filter_tl).getTabAt(index)?.select()
                        }
                    }
                }
            } else if (res.type == "pic-input-success") {
                //录入图片成功 刷新数据
                selectFilter?.run {
                    // The local count goes up by one to match the new record, and page 1 is
                    // reloaded so the new row appears.
                    this.count++
                    findViewById<TabLayout>(R.id.filter_tl).getTabAt(
                        filterEntities.indexOf(selectFilter)
                    )?.text = selectFilter?.districtName + "（" + (selectFilter?.count ?: 0) + "）"
                    loadData(1)
                }
            }
        }
    }

    override fun onError(error: Any) {
    }

    companion object {
        /**
         * Passes factoryType under the same "factoryType" key that initViews reads.
         */
        fun start(context: Context, factoryType: Int) {
            val intent = Intent(context, GoActivity::class.java)
            intent.putExtra("factoryType", factoryType)
            context.startActivity(intent)
        }
    }
}
