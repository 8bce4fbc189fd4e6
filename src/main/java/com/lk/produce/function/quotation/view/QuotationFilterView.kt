/*
 * A filter bar that combines a keyword search box, a two-level picker (machine type, then model)
 * and a tonnage selector that opens a separate screen. On construction it inflates its layout,
 * wires the clickable views to one listener and loads the hot- and cold-chamber model lists in
 * parallel. The two results are zipped together, cached in hotModelList and coldModelList, and
 * flagged as loaded. Tapping the model row either reuses that cache or reloads it before showing
 * the picker. A new model clears the tonnage and is reported through modelCallback, and the
 * tonnage screen returns its choice through a class-level callback. Until setCallbacks is called,
 * selections update the display but reach no listener.
 */
package com.lk.produce.function.quotation.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import mvp.ApiResponse
import com.lk.produce.R
import com.lk.produce.bean.CommonLinkData
import com.lk.produce.function.quotation.QuotationFilterActivity
import com.lk.produce.function.quotation.entity.FilterDTO
import com.lk.produce.function.quotation.entity.FilterParam
import com.lk.produce.function.quotation.presenter.QuotationPresenter
import com.lk.produce.widget.KeyWordSearchView
import app.common2.AppFacade
import app.common2.DensityUtils
import app.common2.JsonUtils
import app.common2.ValueCallback2
import app.common2.bindClick
import com.github.gzuliyujiang.wheelpicker.contract.OnLinkagePickedListener
import quotation.dialog.LinkageDataProvider
import io.reactivex.Observable
import app.picker.LinkagePickerHelper
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class QuotationFilterView : LinearLayout, View.OnClickListener {
    private lateinit var machineLayout: View
    private lateinit var machineText: TextView
    private lateinit var modelLayout: View
    private lateinit var modelCloseIcon: ImageView
    private lateinit var toneLayout: View
    private lateinit var tonnageText: TextView
    private lateinit var toneCloseIcon: ImageView
    private lateinit var searchView: KeyWordSearchView

    // 当前选中的机器类型（热室/冷室）
    private var selectedMachine: CommonLinkData.LinkDataItem? = null

    // 当前选中的机型
    private var selectedModel: FilterDTO? = null

    // 当前选中的吨位
    private var selectedTone: FilterDTO? = null

    // 机型选择回调：参数 Pair<机器ID, 机型信息>
    private var modelCallback: ValueCallback2<Pair<Int?, FilterDTO?>>? = null

    // 吨位选择回调：参数 吨位信息
    private var toneCallback: ValueCallback2<FilterDTO?>? = null

    // 搜索关键字监听器
    private var searchListener: KeyWordSearchView.KeywordListener? = null

    // 筛选类型，默认为1
    private var filterType = 1

    // 热室机型列表是否已加载
    private var hotListLoaded = false

    // 冷室机型列表是否已加载
    private var coldListLoaded = false

    // 缓存的联动数据
    private var linkData: CommonLinkData? = null

    // 缓存的热室机型列表
    private val hotModelList = mutableListOf<FilterDTO>()

    // 缓存的冷室机型列表
    private val coldModelList = mutableListOf<FilterDTO>()

    // 进行中的数据加载请求
    private val loadDisposables = CompositeDisposable()

    /**
     * clear() disposes the pending zip so its runnable cannot open a picker for a detached view.
     * Unlike dispose(), it leaves the composite usable, so a later load after re-attaching still
     * runs.
     */
    override fun onDetachedFromWindow() {
        loadDisposables.clear()
        super.onDetachedFromWindow()
    }

    /**
     * Every constructor ends in initViews, which starts the two list requests immediately, even
     * for a view that is never shown.
     */
    constructor(context: Context?) : super(context) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initViews()
    }

    /**
     * 设置各类回调监听
     * @param keywordListener 关键字搜索监听器
     * @param modelCallBack 机型选择回调
     * @param toneCallBack 吨位选择回调
     */
    fun setCallbacks(
        keywordListener: KeyWordSearchView.KeywordListener?,
        modelCallBack: ValueCallback2<Pair<Int?, FilterDTO?>>,
        toneCallBack: ValueCallback2<FilterDTO?>
    ) {
        // These are only stored here. The keyword listener is reached through the wrapper
        // installed in initViews, and the other two are invoked null-safely when a selection
        // changes.
        searchListener = keywordListener
        modelCallback = modelCallBack
        toneCallback = toneCallBack
    }

    /**
     * 设置筛选类型和默认机器类型
     * @param filterType 筛选类型
     * @param machineType 机器类型（1-热式，2-冷式）
     */
    fun setFilterType(filterType: Int, machineType: Int?) {
        // This does not refresh the text. The machine item only affects the picker's initial first
        // column and the prefix shown once a model is set. For example, setFilterType(3, 2) gives
        // a machine with id 2, and a null or unknown type gives null.
        this.filterType = filterType
        selectedMachine = createMachineItem(machineType)
    }

    /**
     * 显示联动选择器弹窗
     * 用于选择机器类型和机型
     */
    fun showLinkagePicker() {
        // 构建联动数据
        val linkageData = buildLinkData()
        // 创建数据提供器
        val provider = LinkageDataProvider(linkageData)
        // 获取当前Activity
        val activity = context as Activity
        // 创建联动选择器
        val picker = LinkagePickerHelper(
            activity,
            provider,
            selectedMachine,
            selectedModel,
            null,
            object : OnLinkagePickedListener {
                // first is the machine column and second is the model column. A non-FilterDTO
                // second returns without any change. Picking a model whose id equals the current
                // one leaves all state untouched and fires no callback.
                override fun onLinkagePicked(
                    first: Any?,
                    second: Any?,
                    third: Any?
                ) {
                    // 获取选中的机型数据
                    val model = second as? FilterDTO ?: return
                    // 判断是否为新的选择
                    if (selectedModel?.id != model.id) {
                        // 更新选中状态
                        selectedModel = model
                        // The tonnage belongs to the previous model, so it is dropped before the
                        // display and callback see the new model.
                        selectedTone = null
                        // If the first column is not a LinkDataItem, the machine becomes null and
                        // the callback receives a null machine id.
                        selectedMachine = first as? CommonLinkData.LinkDataItem
                        // 更新显示
                        updateDisplay(selectedModel, selectedTone)
                        // 触发机型选择回调
                        modelCallback?.invoke(Pair(selectedMachine?.id, selectedModel))
                    }
                }
            })
        // 显示选择器
        picker.show()
        // 调整第一个滚轮的宽度
        val layout = picker.wheelLayout!!
        // After show(), the first wheel gets a fixed 100dp width with weight 0, so the model
        // column takes the remaining space. The cast throws if the wheel's params are not
        // LinearLayout params.
        val firstWheelView = layout.firstWheelView
        val layoutParams =
            picker.wheelLayout!!.firstWheelView.layoutParams as LinearLayout.LayoutParams
        layoutParams.width = DensityUtils.dpToPx(context, 100f)
        layoutParams.weight = 0f
        firstWheelView.layoutParams = layoutParams
    }

    /**
     * 更新机型和吨位的显示状态
     * @param model 当前机型
     * @param tone 当前吨位
     */
    fun updateDisplay(model: FilterDTO?, tone: FilterDTO?) {
        // 更新机型选择状态
        selectedModel = model
        // The same ImageView doubles as the clear button: it shows the arrow when empty and the
        // close icon when set, and onClick only clears when a value exists.
        modelCloseIcon.setImageResource(if (selectedModel == null) R.mipmap.arrow_icon else R.mipmap.filter_close_icon)

        // 更新吨位选择状态
        selectedTone = tone
        toneCloseIcon.setImageResource(if (selectedTone == null) R.mipmap.arrow_icon else R.mipmap.filter_close_icon)

        // 更新机型显示文本
        if (model?.id != null) {
            // 构建机型显示名称：机器类型 - 机型名称
            val modelName = StringBuilder()
                .append(if (selectedMachine?.id == 1) "热室" else if (selectedMachine?.id == 2) "冷室" else "")
                .append('-')
                .append(model.provideText())
                .toString()
            // For example, machine id 2 and a model whose text is "A" show "冷室-A". A null or other
            // machine id shows "-A".
            machineText.text = modelName
            machineText.setTextColor(context.getColor(R.color.black))
        } else {
            machineText.text = "机器系列"
            machineText.setTextColor(context.getColor(R.color.text_sub))
        }

        // 更新吨位显示文本
        if (tone?.id != null) {
            // The text appears only when the tonnage has an id. A tonnage without an id falls back
            // to the placeholder.
            tonnageText.text = tone.tonnage
            tonnageText.setTextColor(context.getColor(R.color.black))
        } else {
            tonnageText.text = "吨位"
            tonnageText.setTextColor(context.getColor(R.color.text_sub))
        }
    }

    /**
     * A single listener serves the four views bound in initViews and is dispatched by view id.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.model_arrow_iv -> {
                // Clearing the model also clears the tonnage and machine, so the callback always
                // receives Pair(null, null) here.
                if (selectedModel?.id != null) {
                    selectedModel = null
                    selectedTone = null
                    selectedMachine = null
                    updateDisplay(null, null)
                    modelCallback?.invoke(Pair(selectedMachine?.id, selectedModel))
                }
            }

            R.id.filter_ll -> {
                // Both ids are required because the screen needs the machine id (asserted non-null
                // below) and the model id.
                if (selectedModel?.id == null || selectedMachine?.id == null) {
                    AppFacade.showCenteredMessage(null, "请先选择机型")
                    return
                }
                // 启动吨位选择页面
                val filterList = if (selectedTone == null) null else JsonUtils.toJson(
                    mutableListOf(
                        selectedTone
                    )
                )
                // The current tonnage, if any, is passed as a one-element JSON list, and null when
                // none is chosen.
                QuotationFilterActivity.start(
                    context,
                    2,
                    filterType,
                    selectedMachine!!.id,
                    filterList,
                    selectedModel?.id,
                    null
                )
                // The result comes back through this shared class-level property rather than an
                // activity result. Whichever view assigned it last receives the tonnage.
                QuotationFilterActivity.callBack = ValueCallback2 { data -> onToneSelected(data) }
            }

            R.id.tone_arrow_iv -> {
                // Only the tonnage is cleared. The model and machine stay, and the callback
                // receives null.
                if (selectedTone?.id != null) {
                    selectedTone = null
                    updateDisplay(selectedModel, null)
                    toneCallback?.invoke(selectedTone)
                }
            }

            R.id.model_ll -> {
                // With both lists cached, the picker opens at once. Otherwise both lists are
                // fetched again, and the picker opens only if both succeed; a failed fetch shows
                // nothing.
                if (hotListLoaded && coldListLoaded) {
                    showLinkagePicker()
                    return
                }
                loadData(Runnable { showPickerIfReady() })
            }
        }
    }


    /**
     * 创建机器类型数据项
     * @param type 类型标识：1-热式压铸机，2-冷式压铸机，其他为null
     * @return 机器类型数据项
     */
    fun createMachineItem(type: Int?): CommonLinkData.LinkDataItem? {
        // Each call returns a new item. Ids 1 and 2 match the machine-type values used by loadData
        // and updateDisplay, and any other value, including null, yields null.
        return when (type) {
            1 -> CommonLinkData.LinkDataItem(1, "热式压铸机")
            2 -> CommonLinkData.LinkDataItem(2, "冷式压铸机")
            else -> null
        }
    }

    /**
     * 初始化视图
     * 创建并加载布局文件，初始化各组件
     */
    fun initViews() {
        // 加载布局并添加到视图中
        val view = LayoutInflater.from(context).inflate(R.layout.layout_quotation_filter, this, false)
        // Inflating with attachToRoot false and then calling addView nests the layout root inside
        // this LinearLayout, so the findViewById calls below search that child.
        addView(view)
        // 初始化机器类型布局
        machineLayout = findViewById(R.id.machine_ll)
        // 初始化机型选择布局并绑定点击事件
        modelLayout = findViewById(R.id.model_ll)
        // machineLayout is looked up but not bound, so only the model row, tonnage row and their
        // two icons reach onClick.
        modelLayout.bindClick(this)
        // 初始化机型文本显示
        machineText = findViewById(R.id.machine_tv)
        // 初始化机型清除按钮并绑定点击事件
        modelCloseIcon = findViewById(R.id.model_arrow_iv)
        modelCloseIcon.bindClick(this)
        // 初始化吨位选择布局并绑定点击事件
        toneLayout = findViewById(R.id.filter_ll)
        toneLayout.bindClick(this)
        // 初始化吨位文本显示
        tonnageText = findViewById(R.id.tonn_tv)
        // 初始化吨位清除按钮并绑定点击事件
        toneCloseIcon = findViewById(R.id.tone_arrow_iv)
        toneCloseIcon.bindClick(this)
        // 初始化关键字搜索视图
        searchView = findViewById(R.id.search_view)
        // 设置关键字搜索监听器
        searchView.setListener(object : KeyWordSearchView.KeywordListener {
            override fun onKeywordChanged(keyword: String) {
                // The host listener may still be null here, because setCallbacks normally runs
                // after the constructor has installed this wrapper.
                super.onKeywordChanged(keyword)
                searchListener?.onKeywordChanged(keyword)
            }

            override fun onKeywordSubmitted(keyword: String) {
                searchListener?.onKeywordSubmitted(keyword)
            }
        })
        // 加载筛选数据
        loadData(Runnable { refreshIfReady() })
    }

    /**
     * 设置搜索框文本
     * @param text 要设置的文本
     */
    fun setSearchText(text: String?) {
        // This writes straight to the search view. Whether it triggers onKeywordChanged depends on
        // KeyWordSearchView.
        searchView.text = text
    }

    /**
     * 构建联动数据
     * 合并冷室和热室的机型数据为完整的联动数据结构
     * @return 联动数据对象
     */
    fun buildLinkData(): CommonLinkData {
        // 冷式压铸机项：包含冷室机型列表
        val coldItem = createMachineItem(2)!!.let {
            // The children are copies, so a later clear and refill of coldModelList does not
            // change data already handed to a picker.
            it.children = coldModelList.toMutableList()
            it
        }
        // 热式压铸机项：包含热室机型列表
        val hotItem = createMachineItem(1)!!.let {
            // The cold item is created before this hot item and placed first in items, so the
            // first wheel lists cold above hot.
            it.children = hotModelList.toMutableList()
            it
        }
        // 构建完整的联动数据结构
        val data = CommonLinkData().apply {
            items = arrayListOf(coldItem, hotItem).toMutableList()
        }
        // linkData is only written here and not read in this class. The picker always receives a
        // freshly built object.
        linkData = data
        return data
    }

    /**
     * 加载筛选数据
     * @param runnable 加载完成回调
     */
    fun loadData(runnable: Runnable?) {
        // A new presenter is created for each load. The last FilterParam argument, 1 or 2, selects
        // the same machine type ids as createMachineItem.
        val presenter = QuotationPresenter()
        val hotModels = presenter.observeMachineGroups(
            FilterParam(1, null, null, null, 1)
        )
        val coldModels = presenter.observeMachineGroups(
            FilterParam(1, null, null, null, 2)
        )
        // zip pairs the first emission of each stream and then runs the merger, which fills the
        // caches. The runnable runs on the main thread after completion or error, so the ready
        // checks decide from the loaded flags what happens next.
        Observable.zip(hotModels, coldModels, PickListMerger())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnTerminate { runnable?.run() }
            .subscribe()
            .let { loadDisposables.add(it) }
    }

    /**
     * 热室和冷室机型数据合并器
     * 在收到两组数据后缓存列表
     */
    private inner class PickListMerger :
        Function2<ApiResponse<*>, ApiResponse<*>, Unit> {
        /**
         * Each response is handled on its own. If only hot succeeds, hotListLoaded becomes true
         * while coldListLoaded stays false, so neither ready check passes. A non-list payload
         * still marks the type as loaded, with an empty list.
         */
        override fun invoke(hotResponse: ApiResponse<*>, coldResponse: ApiResponse<*>) {
            // 处理热室机型列表响应
            if (hotResponse.action == "pick-list-success") {
                hotListLoaded = true
                hotModelList.clear()
                @Suppress("UNCHECKED_CAST")
                hotModelList.addAll((hotResponse.data as? MutableList<FilterDTO>) ?: ArrayList())
            }
            // 处理冷室机型列表响应
            if (coldResponse.action == "pick-list-success") {
                coldListLoaded = true
                coldModelList.clear()
                @Suppress("UNCHECKED_CAST")
                coldModelList.addAll((coldResponse.data as? MutableList<FilterDTO>) ?: ArrayList())
            }
        }
    }

    /**
     * 如果数据已加载完成，则构建联动数据
     */
    private fun refreshIfReady() {
        // This runs after the constructor's load. It only builds picker data and never opens the
        // picker.
        if (hotListLoaded && coldListLoaded) buildLinkData()
    }

    /**
     * 如果数据已加载完成，则构建联动数据并显示选择器
     */
    private fun showPickerIfReady() {
        // This runs after a load started by tapping the model row. The picker opens only when both
        // flags are set, and showLinkagePicker rebuilds the data itself.
        if (hotListLoaded && coldListLoaded) {
            buildLinkData()
            showLinkagePicker()
        }
    }

    /**
     * 处理吨位选择结果
     * @param data 从筛选页面返回的JSON数据
     */
    private fun onToneSelected(data: String?) {
        // Null or unparsable JSON becomes an empty list, which returns below without a change.
        // Only the first element is used.
        val selectedList =
            JsonUtils.fromJsonList<FilterDTO>(
                data,
                FilterDTO::class.java
            ) ?: mutableListOf()
        val selectedToneItem = selectedList.getOrNull(0) ?: return
        // Returning the same tonnage id again updates nothing and fires no callback.
        if (selectedTone?.id != selectedToneItem.id) {
            selectedTone = selectedToneItem
            updateDisplay(selectedModel, selectedTone)
            toneCallback?.invoke(selectedTone)
        }
    }
}
