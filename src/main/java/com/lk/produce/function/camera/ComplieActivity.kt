/*
 * Edits the title and comma-separated labels of one camera record and hands the edited record back
 * as the activity result. The start helper puts the record and a type string into the intent.
 * initData reads them back and casts the record to the static or live entity type based on that
 * string. It then fills the title field and label list and wires the delete, add and commit
 * actions. Commit sends an update through the presenter; onSuccess writes the edited values into
 * the same record and finishes with RESULT_OK.
 */
package com.lk.produce.function.camera

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import app.common2.AppFacade
import app.common2.AppUtils
import app.common2.LoadingDialog
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.camera.entity.BaseCameraListEntity
import com.lk.produce.function.camera.entity.GoCameraEntity
import com.lk.produce.function.camera.entity.LiveCameraEntity
import com.lk.produce.function.camera.entity.LiveUpdateInfo
import com.lk.produce.function.camera.entity.UpdateHkCameraParams
import com.lk.produce.function.datasearch.adapter.ComplieAdapter
import com.lk.produce.function.datasearch.presenter.CompliePresenter
import com.lk.produce.util.AutoLineFeedLayoutManager
import mvp.ApiResponse
import mvp.MvpView
import com.jaeger.library.StatusBarUtil

class ComplieActivity : BaseMvpActivity<CompliePresenter>(), MvpView {

    /**
     * Caches views by id so repeated findView calls skip findViewById; a failed lookup returns
     * null and is not cached, so it is retried next time.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    fun findView(viewId: Int): View? = viewCache[viewId]
        ?: findViewById<View>(viewId)
            ?.also { viewCache[viewId] = it }

    // 摄像头类型取值与启动入口
    companion object {
        val liveCameraType = "liveCamera"
        val staticCameraType = "staticCamera"

        fun start(
            launcher: ActivityResultLauncher<Intent>,
            context: Context,
            cameraType: String,
            data: BaseCameraListEntity?,
        ) {
            // 启动摄像头信息编辑界面
            data?: return
            // A null record returns before anything is launched, so the activity is only started
            // with a "data" extra present.
            val intent = Intent(context, ComplieActivity::class.java)
            // 传递摄像头信息和类型
            intent.putExtra("data", data)
            // initData treats any value other than staticCameraType as a live camera, while commit
            // and onSuccess act only on the two exact values.
            intent.putExtra("cameraType", cameraType)
            launcher.launch(intent)
        }
    }
    /**
     * Assigned in initData, which sets up every handler that reads it.
     */
    private lateinit var cameraEntity: BaseCameraListEntity // 摄像头信息
    private var cameraType: String? = null // 摄像头类型
    /**
     * One list shared by the adapter, the delete and add handlers, the commit request and the
     * returned record; every change goes through this instance.
     */
    private val labels: MutableList<String> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_complie
    }

    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)

    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // The !! throws if the "data" extra is absent.
        cameraEntity = intent.getParcelableExtra("data")!!
        cameraType = intent.getStringExtra("cameraType")

        // The non-static branch casts to LiveCameraEntity, which throws ClassCastException if the
        // record is of another type.
        if (cameraType == staticCameraType){ // 静态摄像头
            val staticCameraEntity: GoCameraEntity.DataDTO = cameraEntity as GoCameraEntity.DataDTO
            (findView(R.id.tv_filename) as EditText).setText(staticCameraEntity.hkTitle)
            // For example, "a,b" gives ["a","b"]; an empty hkLabel gives [""], so one empty label
            // is shown.
            val temp = staticCameraEntity.hkLabel?.split(",")
            // 等价于要做三件事：
            // 1. 检查 temp 是否为 null，如果是则返回空列表
            // 2. 将 temp 转换为可变列表
            // 3. 添加到 labels
            val modifiedList = if (temp != null) {
                temp.toMutableList()
            } else {
                mutableListOf<String>()
            }
            labels.addAll(modifiedList)
        }else{ // 直播摄像头
            val liveCameraEntity: LiveCameraEntity = cameraEntity as LiveCameraEntity
            (findView(R.id.tv_filename) as EditText).setText(liveCameraEntity.name)
            // Same splitting as the static branch: a null labels value gives an empty list.
            val temp = liveCameraEntity.labels?.split(",")
            // 等价于要做三件事：
            // 1. 检查 temp 是否为 null，如果是则返回空列表
            // 2. 将 temp 转换为可变列表
            // 3. 添加到 labels
            val modifiedList = if (temp != null) {
                temp.toMutableList()
            } else {
                mutableListOf<String>()
            }
            labels.addAll(modifiedList)
        }

        val adapter = ComplieAdapter(this,labels)
        (findView(R.id.rv_label) as RecyclerView).adapter = adapter
        (findView(R.id.rv_label) as RecyclerView).layoutManager = AutoLineFeedLayoutManager()
        // 标签删除
        adapter.setOnItemClickListener { position: Int ->
            labels.removeAt(position)
            // The same list instance is passed again after removal, so the adapter and the
            // handlers keep sharing it.
            adapter.replaceItems(labels)
        }

        // 添加标签
        (findView(R.id.bt_add_filelabel) as Button).setOnClickListener {
            val label = (findView(R.id.et_filelabel) as EditText).text.toString().trim()
            if (TextUtils.isEmpty(label)) {
                AppFacade.showCenteredMessage(this, getString(R.string.lib_datasearch_hint_10))
                return@setOnClickListener
            }

            // Only one separator kind is split per input: if an ASCII comma is present, full-width
            // commas stay inside labels, so "a,b，c" adds "a" and "b，c".
            if (label.contains(",") || label.contains("，")) {
                val list = if (label.contains(",")) {
                    // dropLastWhile removes only trailing empties: "a,,b," splits to a, "", b, ""
                    // and adds a, "" and b; the parts are not trimmed.
                    label.split(",".toRegex())
                } else {
                    label.split("，".toRegex())
                }
                // 去掉末尾的空标签
                list.dropLastWhile { it.isEmpty() }.toTypedArray().forEach {
                    labels.add(it)
                }
            } else {
                labels.add(label)
            }
            adapter.replaceItems(labels)
            (findView(R.id.et_filelabel) as EditText).setText(null)
        }

        // 提交修改
        (findView(R.id.bt_commit) as Button).setOnClickListener {
            // The check uses the raw text, while the values sent below are trimmed.
            if (TextUtils.isEmpty((findView(R.id.tv_filename) as EditText).text)) {
                AppFacade.showMessageRes(this, R.string.lib_datasearch_hint_12)
                return@setOnClickListener
            }

            // The loading shown here is hidden in handleMessage when an event tagged
            // "update-finish" arrives.
            showLoading()
            AppUtils.setKeyboardVisible(false, findView(R.id.et_filelabel) as EditText)
            if (cameraType == staticCameraType) {
                val hkCameraParams = UpdateHkCameraParams().apply {
                    // The static request takes the label list itself, while the live request below
                    // takes the labels joined with commas.
                    hkLabels = labels
                    hkTitle = (findView(R.id.tv_filename) as EditText).text.toString().trim()
                    id = cameraEntity.id
                }
                presenter.updateHkCamera(hkCameraParams)
            }else if (cameraType == liveCameraType){
                val liveCameraEntity = cameraEntity as LiveCameraEntity
                val liveUpdateInfo = LiveUpdateInfo().apply {
                     deviceId = liveCameraEntity.deviceId
                     channel = LiveUpdateInfo.ChannelDTO().apply {
                         channelId = liveCameraEntity.channelId
                         name = (findView(R.id.tv_filename) as EditText).text.toString().trim()
                         labels = this@ComplieActivity.labels.joinToString(",")
                         deviceId = liveCameraEntity.deviceId
                     }
                }
                // The device id is passed both as an argument and inside the request body.
                presenter.updateChannel(liveCameraEntity.deviceId,liveUpdateInfo)
            }
        }
    }

    override fun createPresenter() = CompliePresenter()
    override fun handleMessage(event: ApiResponse<*>) {
        super<MvpView>.handleMessage(event)
        // Loading is hidden on this tag alone, whatever the outcome of the update.
        if ("update-finish" == event.tag) {
            hideLoading()
        }

    }
    @SuppressLint("SetTextI18n")
    override fun onSuccess(data: Any) {
        // Only a Boolean result leads to the write-back and finish; any other data is ignored and
        // the screen stays open.
        if(data is Boolean){
            AppFacade.showMessageRes(null, R.string.operate_success)
            val intent = Intent()
            if (cameraType == staticCameraType) {
                val entity = cameraEntity as GoCameraEntity.DataDTO
                // The title is stored here without trimming, unlike the value sent in the request.
                entity.hkTitle = (findView(R.id.tv_filename) as EditText).text.toString()
                entity.hkLabel = labels.joinToString(",")
            }else if (cameraType == liveCameraType) {
                val entity = cameraEntity as LiveCameraEntity
                entity.name = (findView(R.id.tv_filename) as EditText).text.toString()
                entity.labels = labels.joinToString(",")
            }
            // The edited record is returned under the same "data" key that start used.
            intent.putExtra("data", cameraEntity)
            setResult(RESULT_OK, intent)
            finish()
        }
    }
}
