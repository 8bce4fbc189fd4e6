/*
 * Shows a label row with a flex-wrapping list of the CommonFilter items whose isSelect is true.
 * When nothing is selected, the list is hidden and a hint text is shown instead. setData keeps the
 * full list, and clicking the view opens MulPickDialog over that same list. Its callback runs
 * refreshSelection, which rebuilds the chip list from the isSelect flags. Tapping a chip clears
 * its flag and removes it. The isSelect flags on the shared items are therefore the selection
 * state both the dialog and this view read. Without data, or with the dialog disabled, a click
 * goes to the callback from setOnClickCallBack.
 */
package com.lk.produce.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common2.ListUtils
import app.common2.RecyclerDividers
import app.common2.ViewBindings
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter
import com.lk.produce.function.sale.adapter.SaleFilterMulAdapter
import com.lk.produce.function.sale.dialog.MulPickDialog
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * 筛选多选的原始样式view
 */
class FilterMulPickView : LinearLayout, View.OnClickListener{
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SaleFilterMulAdapter
    private lateinit var emptyTextView: TextView
    private var clickListener: OnClickListener? = null
    private var data: List<CommonFilter> = ArrayList()
    private var showDialogOnClick = true

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)


    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.filter_mul_pick, this)
        val label: TextView = findViewById(R.id.label)
        emptyTextView = findViewById(R.id.mul_tv)


        // Styled attributes are read by index. Index 2 is the label text, 3 is an optional maximum
        // label width, 0 is the hint, and 1 sets the icon's visibility.
        val ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.FilterMulPickView,
            defStyleAttr,
            0
        )

        label.setText(ta.getString(2)?:"")
        // -1 is the "not set" default, so the label keeps its own width limit unless a dimension
        // was supplied.
        ta.getDimensionPixelSize(3, -1).let {
            if(it!=-1){
                label.maxWidth = it
            }
        }
        val hint = ta.getString(0).let {
            // A missing or empty hint falls back to "选择", so the empty-state text is never blank.
            if (TextUtils.isEmpty(it)) "选择" else it!!
        }
        emptyTextView.hint = (hint)
        val visible = ta.getBoolean(1, false)
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift.
        findViewById<View>(R.id.iv).visibility = if (visible) VISIBLE else INVISIBLE
        ta.recycle()


        recyclerView = findViewById(R.id.mul_rv)
        val rvs: Array<RecyclerView> = arrayOf(recyclerView)
        rvs.forEach {
            val layoutManager = FlexboxLayoutManager(context)
            layoutManager.apply {
                setFlexDirection(1)
                setFlexWrap(1)
            }
            it.layoutManager = layoutManager
            // No item animator runs, so chip removals and list replacements redraw at once.
            it.itemAnimator = null
        }


        adapter = SaleFilterMulAdapter()
        recyclerView.adapter = adapter
        RecyclerDividers.addDividers(recyclerView,this)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // A negative position is ignored, for example when the item is no longer bound.
                if(position<0) return
                adapter.getItemOrNull(position).let { it ->
                    (it as? CommonFilter)?.isSelect = false
                    adapter.removeAt(position)
                    // Removing the last chip switches the view back to the hint text.
                    if(adapter.data.isEmpty()){
                        recyclerView.visibility = GONE
                        emptyTextView.visibility = VISIBLE
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        })
        // A click on this view reaches onClick below.
        ViewBindings.setSafeClickListener(this,this)
    }

    companion object{

        /**
         * Rebuilds the chip list from the current isSelect flags after the dialog reports a
         * change. For example, three items with two selected produce two chips and a visible list.
         */
        private fun refreshSelection(view: FilterMulPickView) {
            val selectList:MutableList<CommonFilter> = ArrayList()
            view.data.forEach {
                if(it.isSelect)
                    selectList.add(it)
            }
            view.adapter.setList(selectList)
            if (view.adapter.data
                    .isNotEmpty()
            ) {
                view.recyclerView.visibility = VISIBLE
                view.emptyTextView.visibility = GONE
            } else {
                view.emptyTextView.visibility = VISIBLE
                view.recyclerView.visibility = GONE
            }
        }
    }
    /**
     * 展示弹窗之前需设置数据
     * */
    private fun showMulPickDialog(){
        // The dialog receives the same list object held in data, not a copy.
        val dialog = MulPickDialog(context, data) { refreshSelection(this) }
        dialog.show()
    }

    /**
     * 设置数据并展示选择弹窗
     * */
    fun <T:CommonFilter> setDataAndShow(datas:List<T>) {
        setData(datas)
        showMulPickDialog()
    }

    /**
     * 默认为true，点击时将出现选择弹窗
     * */
    fun setShowDialogOnClick(show: Boolean) {
        showDialogOnClick = show
    }

    /**
     * 获取已选的数据
     * */
    fun <T:CommonFilter> getData():MutableList<T>?{
        // Returns the adapter's list of selected items, not the full data. The cast is unchecked
        // on T, and the result is null only if the adapter's list is not a MutableList.
        return adapter.data as? MutableList<T>
    }

    override fun onClick(v: View?) {
        // With no explicit id, both sides equal View.NO_ID, so a click on this view still matches.
        if(v?.id == id||v?.id==R.id.mul_rv){
            // With empty data, or with the dialog turned off, the click goes to the callback
            // instead.
            if(ListUtils.isEmpty(data).not()&& showDialogOnClick){
                showMulPickDialog()
            }else{
                clickListener?.onClick(this)
            }
        }
    }

    /**
     * 初始化展示和总数据
     * */
    fun <T:CommonFilter>setData(datas:List<T>){
        // The list reference is stored as is, so later isSelect changes made by the dialog or by
        // chip taps show up in data.
        data = datas
        val selectsList = ArrayList<T>()
        for (it in datas) {
            if(it.isSelect)
                selectsList.add(it)
        }
        adapter.setList(selectsList)
        recyclerView.visibility = if (adapter.data.isEmpty()) GONE else VISIBLE
        emptyTextView.visibility = if (adapter.data.isEmpty()) VISIBLE else GONE
    }

    fun setOnClickCallBack(onClickListener: OnClickListener) {
        this.clickListener = onClickListener
    }
}
