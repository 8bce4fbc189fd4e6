/*
 * Shows a paged camera list in one of three modes picked by the "cameraType" extra: -1 (the
 * default, used by startWithHkType) queries cameras by hkType and keyword, 1 queries camera
 * modules with the keyword bar hidden, and 2 queries live channels for an id. loadPage records the
 * requested page and sets pageLoading, and the presenter answers through onSuccess or onError,
 * which merge pages into the shared list and pass it to refresh_rv. Tapping an item opens a static
 * camera screen or asks CameraLivePresenter for a live URL before opening CameraLiveActivity.
 * Tapping a child view opens ComplieActivity through launcher, and its result replaces the
 * matching item.
 */
package com.lk.produce.function.camera

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.camera.adapter.CameraListAdapter
import com.lk.produce.function.camera.entity.BaseCameraListEntity
import com.lk.produce.function.camera.entity.CameraLiveEntity
import com.lk.produce.function.camera.entity.CameraModuleParam
import com.lk.produce.function.camera.entity.GoCameraEntity
import com.lk.produce.function.camera.entity.GoCameraParams
import com.lk.produce.function.camera.entity.LiveCameraEntity
import com.lk.produce.function.camera.presenter.CameraListPresenter
import com.lk.produce.function.camera.presenter.CameraLivePresenter
import com.lk.produce.function.datasearch.KeyWordView
import com.lk.produce.function.datasearch.entity.SearchKeyWordEntity
import com.lk.produce.function.datasearch.presenter.DataSearchPresenter
import kotlinx.android.synthetic.main.activity_camera_list.*
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil
import app.common2.LoadingDialog
import app.common2.AppFacade
import app.common2.isEmptyData
import app.common2.isEmptyList

class CameraListActivity : BaseMvpActivity<CameraListPresenter>() {
    private lateinit var adapter: CameraListAdapter
    /**
     * Stays null until the KeyWordView callback sets it, and is sent only with mode -1 and mode 2
     * requests.
     */
    private var keyWord: String? = null
    /**
     * Page most recently requested, or loaded; onError steps it back when a page request fails.
     */
    private var pageNum: Int = 1
    private var pageSize: Int = 10
    /**
     * True from loadPage until that page's result arrives, so onError rolls back pageNum only for
     * page requests.
     */
    private var pageLoading = false
    private var id: String? = null
    private var hkType: Int? = null
    /**
     * Stays -1 when the extra is absent, as with startWithHkType.
     */
    private var cameraType = -1
    /**
     * Set only by go-camera results and read only by loadMore in mode -1.
     */
    private var total = 0
    private lateinit var keyWordView: KeyWordView
    private lateinit var dataSearchPresenter: DataSearchPresenter
    private lateinit var livePresenter: CameraLivePresenter
    private lateinit var liveProgressDialog: LoadingDialog
    /**
     * Kept while the live URL is requested so the live-url-success result can pass it to
     * CameraLiveActivity.
     */
    private var clickItem: LiveCameraEntity? = null
    /**
     * Holds all loaded pages; it is cleared when a page 1 result arrives.
     */
    private val list = mutableListOf<BaseCameraListEntity>()

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity is started.
     */
    private val launcher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { handleActivityResult(it) }

    override fun getLayoutId() = R.layout.activity_camera_list

    override fun initViews() {
        id = intent.getStringExtra("id")
        cameraType = intent.getIntExtra("cameraType", -1)
        // The hktype extra arrives as a string; a non-numeric value gives null, which loadPage
        // sends as 0.
        val hkTypeParam = intent.getStringExtra("hktype")
        hkType = hkTypeParam?.toIntOrNull()

        if (cameraType == 1) {
            keyword_ll.visibility = View.GONE
        }

        loadingDialog = LoadingDialog(this).apply { setDialogCancelable(false) }

        livePresenter = CameraLivePresenter().apply { bindView(this@CameraListActivity) }
        liveProgressDialog = LoadingDialog(this).apply { setDialogCancelable(false) }
        liveProgressDialog.setSizes(
            resources.getDimensionPixelSize(R.dimen.dp_29),
            resources.getDimensionPixelSize(R.dimen.dp_248),
            resources.getDimensionPixelSize(R.dimen.dp_17)
        )
        liveProgressDialog.setLoadingText("正在获取播放地址...")

        dataSearchPresenter = DataSearchPresenter().apply { bindView(this@CameraListActivity) }
        // Reload the first page when the keyword changed while the search dialog was open
        keyWordView = KeyWordView(this,
            findViewById(R.id.keyword_vs), 2, dataSearchPresenter
        ) {
            // Reloads only when the keyword really changed, so closing the dialog without edits
            // makes no request.
            if (keyWord != keyWordView.getKeyWord()) {
                keyWord = keyWordView.getKeyWord()
                loadPage(1)
            }
        }
        adapter = CameraListAdapter().apply {
            loadMoreModule.setOnLoadMoreListener { loadMore() }
            setOnItemClickListener { adapter, _, position ->
                if (cameraType == -1) {
                    // In mode -1 only GoCameraEntity.DataDTO items react; any other item type is
                    // ignored.
                    val item = adapter.getItemOrNull(position) as? GoCameraEntity.DataDTO ?: return@setOnItemClickListener
                    CameraStaticActivity.start(
                        this@apply.context,
                        item.hkId,
                        item.hkTitle
                    )
                } else {
                    // The item is stored before the request; the progress dialog closes in
                    // hideLoading once the request ends.
                    clickItem = adapter.getItemOrNull(position) as? LiveCameraEntity ?: return@setOnItemClickListener
                    liveProgressDialog.showDialog()
                    livePresenter.requestLiveUrl(clickItem!!.deviceId, clickItem!!.channelId)
                }
            }
            setOnItemChildClickListener { adapter, _, position ->
                if (cameraType == -1) {
                    // Child clicks open the edit screen through launcher with the type constant
                    // matching the current mode.
                    val item = adapter.getItemOrNull(position) as? GoCameraEntity.DataDTO ?: return@setOnItemChildClickListener
                    ComplieActivity.start(
                        launcher,
                        this@CameraListActivity, ComplieActivity.staticCameraType, item
                    )
                } else {
                    val item = adapter.getItemOrNull(position) as? LiveCameraEntity ?: return@setOnItemChildClickListener
                    ComplieActivity.start(
                        launcher,
                        this@CameraListActivity, ComplieActivity.liveCameraType, item
                    )
                }
            }
        }
        // Pull-to-refresh reloads from page 1.
        refresh_rv.setupAdapter(adapter,
            LinearItemDecoration(0, resources.getDimensionPixelSize(R.dimen.dp_16), 0, 0, true)
        ) { loadPage(1) }
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        showLoading()
        loadPage(1)
    }

    override fun createPresenter() = CameraListPresenter()

    fun loadPage(page: Int) {
        pageNum = page
        pageLoading = true
        // Mode 1 sends a fixed value and no keyword; no other cameraType value sends any request.
        if (cameraType == -1) {
            presenter.queryGoCameras(GoCameraParams().apply {
                // A missing hkType is sent as 0.
                this.hkType = this@CameraListActivity.hkType ?: 0
                keyWord = this@CameraListActivity.keyWord
                pageNum = this@CameraListActivity.pageNum
                pageSize = this@CameraListActivity.pageSize
            })
        } else if (cameraType == 1) {
            presenter.queryCameraModules(CameraModuleParam(27, page, pageSize))
        } else if (cameraType == 2) {
            // A missing id is sent as an empty string.
            presenter.queryLiveChannels(id ?: "", pageNum, pageSize, keyWord)
        }

    }

    override fun hideLoading() {
        super.hideLoading()
        // Also closes the live URL progress dialog, so it disappears when that request ends either
        // way.
        liveProgressDialog.dismissDialog()
    }

    override fun onError(error: Any) {
        super.onError(error)
        // A failed page request returns to the last loaded page so it can be requested again.
        if (pageLoading && pageNum > 1) pageNum--
        pageLoading = false
        // With no data shown, an empty list is set instead of leaving the view in its loading
        // state.
        if (adapter.isEmptyData()) {
            refresh_rv.setNewDataSimple(mutableListOf())
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(response: Any) {
        // Results are told apart by type, and ApiResponse by its status string.
        if (response is SearchKeyWordEntity) keyWordView.appendEntity(response)
        else if (response is ApiResponse<*>) {
            // A deleted keyword shows a message and reloads the keyword list from its first page.
            if ("keyword-delete-success" == response.status) {
                AppFacade.showMessageRes(null, R.string.del_success)
                keyWordView.reloadFirst()
            } else if (response.status == "camera-list-success") {
                pageLoading = false
                // Page 1 replaces the list; later pages append, so page 2 of 10 items gives 20
                // rows.
                if (pageNum == 1) list.clear()
                val newList = (response.data as? GoCameraEntity)?.data ?: ArrayList()
                // A missing total becomes 0, so loadMore in mode -1 then ends paging.
                total = (response.data as? GoCameraEntity)?.total ?: 0
                list.addAll(newList)
                // The cast only fits setNewDataSimple's generic type; the same list object is
                // handed over each time.
                refresh_rv.setNewDataSimple(list as MutableList<Nothing>)
            } else if (response.status == "live-camera-success") {
                pageLoading = false
                if (pageNum == 1) list.clear()
                val newList = response.data as? MutableList<BaseCameraListEntity> ?: ArrayList()
                list.addAll(newList)
                refresh_rv.setNewDataSimple(list as MutableList<Nothing>)
                // Live channels carry no total, so paging ends only when a page comes back empty.
                if (newList.isEmptyList()) {
                    adapter.loadMoreModule.loadMoreEnd()
                }
            } else if (response.status == "live-url-success") {
                // Both arguments may be null if clickItem was cleared or the data has another
                // type.
                CameraLiveActivity.start(this, clickItem, response.data as? CameraLiveEntity)
            }
        }
    }

    // Loads the next page, or ends loading when every item is already shown
    private fun loadMore() {
        // Example in mode -1 with total 25 and pageSize 10: at pageNum 2, 25 > 20 loads page 3; at
        // pageNum 3, 25 > 30 fails and paging ends. Other modes always request the next page.
        if (cameraType != -1 || total > pageSize * pageNum) {
            loadPage(pageNum + 1)
        } else {
            adapter.loadMoreModule.loadMoreEnd()
        }
    }

    // Replaces the edited item in the list with the one returned by the edit screen
    private fun handleActivityResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK && result.data != null) {
            val entity = result.data?.getParcelableExtra<BaseCameraListEntity>("data")
            if (entity == null) return
            var index = -1
            // No early exit, so with duplicate ids the last match is replaced; no match leaves the
            // list unchanged.
            adapter.data.forEachIndexed { i, baseCameraListEntity ->
                if (baseCameraListEntity.id == entity.id) {
                    index = i
                }
            }
            if (index != -1) adapter.setData(index, entity)
        }
    }

    companion object {
        /**
         * listType defaults to 2, the live channel mode.
         */
        fun startWithId(context: Context, id: String?, listType: Int = 2) {
            val intent = Intent(context, CameraListActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("cameraType", listType)
            context.startActivity(intent)
        }

        fun startWithHkType(context: Context, hkType: String) {
            // An empty hkType starts nothing; otherwise no cameraType is passed, so the screen
            // opens in mode -1.
            if (TextUtils.isEmpty(hkType)) return
            val intent = Intent(context, CameraListActivity::class.java)
            intent.putExtra("hktype", hkType)
            context.startActivity(intent)
        }
    }
}
