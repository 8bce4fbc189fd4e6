/*
 * Shows a paged stock list whose query comes from the shared StockFilterInstance object.
 * onCreateView resets that filter and onDestroyView clears it, so the filter lasts only as long as
 * the view. Each loadPage first requests the dictionary list with type id 29. Its callback stores
 * the entries, copies page, pageSize and searchKeyword into the filter, and only then asks the
 * presenter for stock, so the adapter has the dictionaries when onDataLoaded runs. The filter
 * screen is opened for a result, and an OK result replaces the filter and reloads page 1.
 */
package com.lk.produce.function.quotation.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import app.common2.ViewBindings
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.bean.LkDictionaryDTO
import com.lk.produce.core.BasicListFragment
import com.lk.produce.core.BasicPresenter
import com.lk.produce.core.FragmentContainerActivity
import com.lk.produce.function.orderApprove.entity.StockListDTO
import com.lk.produce.function.quotation.adapter.ProductStockAdapter
import com.lk.produce.function.quotation.entity.ProductStockParam
import com.lk.produce.function.quotation.entity.StockFilterInstance
import com.lk.produce.function.quotation.presenter.QuotationPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView

class ProductStockFragment : BasicListFragment<QuotationPresenter, StockListDTO, ProductStockAdapter>() {
    lateinit var filterView: View
    /**
     * Read from the "type" argument in createPresenter, defaults to 1, and is passed to
     * QuotationPresenter.
     */
    private var type: Int = 1;
    override fun createAdapter() = ProductStockAdapter()
    /**
     * In the shown code it is used only for the dictionary request in loadPage.
     */
    var basicPresenter = BasicPresenter()
    val dictionaries = mutableListOf<LkDictionaryDTO>()
    /**
     * Registered when the fragment is constructed, because the Activity Result API needs
     * registration before the fragment is started.
     */
    private val filterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onFilterResult(result)
    }

    private fun onFilterResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let { intent ->
                val isReset = intent.getBooleanExtra("reset", false)
                // A "reset" extra restores an empty ProductStockParam. Otherwise the edits the
                // filter screen left in tempFilter become the active filter.
                StockFilterInstance.filter = if (isReset)  ProductStockParam() else StockFilterInstance.tempFilter
                // The selected state marks that a non-default filter is active.
                filterView.isSelected = !isReset
                showLoading()
                // Reloads from the first page with the new filter.
                loadPage(1)
            }
        }
    }

    private fun onFilterViewClick(view: View) {
        FragmentContainerActivity.start(activity, StockFilterFragment::class.java.name, null, filterLauncher)
    }

    override fun createPresenter(): QuotationPresenter {
        // A missing bundle or a missing key gives 1.
        type = arguments?.getInt("type", 1) ?: 1
        basicPresenter.bindView(this)
        return QuotationPresenter(type)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        StockFilterInstance.filter = ProductStockParam()
        // Set before super.onCreateView so the base list uses 30 rows per page.
        pageSize = 30 //set page size
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        StockFilterInstance.clear()
    }

    override fun initView(view: View) {
        super.initView(view)
        requireView().findViewById<CommonTitleView>(R.id.common_title).setTitle("压铸库存")
        requireView().findViewById<LinearLayout>(R.id.filter_container).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.add_iv).visibility = View.GONE // 隐藏原来的添加按钮
        filterView = LayoutInflater.from(activity).inflate(R.layout.customer_filter_layout, requireView().findViewById<LinearLayout>(R.id.filter_container), false)
        requireView().findViewById<LinearLayout>(R.id.filter_container).addView(filterView)
        ViewBindings.setSafeClickListener(filterView) {
            onFilterViewClick(it)
        }
        // Removes the list's left and right padding and keeps its top and bottom padding.
        requireView().findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setPadding(0, requireView().findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).paddingTop, 0, requireView().findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).paddingBottom)
    }

    private fun onDictionariesLoaded(list: MutableList<LkDictionaryDTO>?) {
        dictionaries.clear()
        dictionaries.addAll(list ?: mutableListOf())
        // When the filter is null the paging fields are not set. page and searchKeyword come from
        // the base list, so loadPage(2) sends pageNum 2 with pageSize 30.
        StockFilterInstance.filter?.apply {
            pageNum = page
            pageSize = this@ProductStockFragment.pageSize
            this.keyword = searchKeyword
        }
        presenter.loadRankStock(StockFilterInstance.filter)
    }


    override fun onDataLoaded(datas: MutableList<StockListDTO>) {
        super.onDataLoaded(datas)
        // Hands the adapter the dictionaries stored by the latest loadPage call, after the base
        // class has taken the rows.
        adapter.setDictionaries(dictionaries) //set dictionaries
    }

    override fun loadPage(value: Int) {
        super.loadPage(value)
        basicPresenter.requestSysDicByDicTypeId(29) { list ->
            onDictionariesLoaded(list)
        }
    }
}
