/*
 * Shows the product lines of one sales order under a totals header with quantity, sales amount and
 * currency symbol. initView inflates that header into the totals container and installs a
 * ProductListAdapter. Lazy load and pull-to-refresh call OrderPresenter.loadErpProductDetails with
 * the order id from the arguments. onSuccess fills the header, then picks the adapter from the
 * order type id: 7 and 8 use StorageProductListAdapter and any other id uses ProductListAdapter. A
 * new adapter is created and attached only when the needed kind differs from the current one;
 * after that the item list is set.
 */
package com.lk.produce.function.contract.fragment

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpFragment
import com.lk.produce.R
import com.lk.produce.function.contract.adapter.ProductListAdapter
import com.lk.produce.function.contract.adapter.StorageProductListAdapter
import com.lk.produce.function.contract.entity.ErpProductDTO
import com.lk.produce.function.contract.presenter.OrderPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import mvp.ApiResponse
import mvp.MvpView
import app.common2.setFontText
import app.common2.AppUtils
import app.common2.LoadingDialog

class ProductInfoFragment:BaseMvpFragment<OrderPresenter>() {

    override fun createPresenter(): OrderPresenter {
        return OrderPresenter()
    }

    var orderNo: String? = null
    var orderId: Int? = null

    /**
     * Typed as the common base so onSuccess can swap between the two list adapters; the current
     * instance is checked with `is` before each cast.
     */
    lateinit var adapter: BaseQuickAdapter<ErpProductDTO.ErpProductItemDTO, BaseViewHolder>
    /**
     * These header views live in the separately inflated head layout, so they are bound in
     * initView and must be set before onSuccess runs.
     */
    lateinit var total_num_tv: TextView
    lateinit var total_sale_title_tv: TextView
    lateinit var total_amount_tv: TextView

    private fun loadData() {
        presenter.loadErpProductDetails(orderId)
    }

    @SuppressLint("SetTextI18n")
    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        // Responses of any other type are ignored.
        val resultBody = result as? ApiResponse<*> ?: return
        if (resultBody.type == "erp_product_success"){
            val resultData = resultBody.data as? ErpProductDTO ?: return
            // salesAmount is formatted by AppUtils for display; a missing totalCount shows as 0.
            val formatSaleDecimal = AppUtils.formatDecimal(resultData.salesAmount)

            total_amount_tv.setFontText(true, formatSaleDecimal)
            total_num_tv.setFontText(true, "${resultData.totalCount ?: 0}")
            // Falls back to ¥ when the order carries no currency.
            total_sale_title_tv.text = "销售总价(${resultData.erpCurrencies?.symbol ?: "¥"})"
            // The totals container is made visible here, after a successful load.
            requireView().findViewById<LinearLayout>(R.id.total_ll).visibility = View.VISIBLE

            val orderTypeId = resultData.erpOrderTypes?.id ?: 0
            // Example: a type id of 7 or 8 gives false and the storage adapter; a null order type
            // becomes 0 and counts as product mode.
            val isProductMode = orderTypeId != 7 && orderTypeId != 8
            if (isProductMode){
                // Rebuilding only when the adapter class differs keeps a refresh from rerunning
                // setupAdapter each time; in both branches the currency filter is updated from
                // this response.
                if (adapter !is ProductListAdapter){
                    adapter = ProductListAdapter()
                    (adapter as ProductListAdapter).setFilter(resultData.erpCurrencies)
                    val dp9 = resources.getDimensionPixelSize(R.dimen.dp_9)
                    requireView().findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)
                        .setupAdapter(adapter, LinearItemDecoration(0, dp9, 0, 0, true)){
                            loadData()
                        }
                }else{
                    (adapter as ProductListAdapter).setFilter(resultData.erpCurrencies)
                }
            }else {
                if (adapter !is StorageProductListAdapter){
                    adapter = StorageProductListAdapter()
                    (adapter as StorageProductListAdapter).filter = resultData.erpCurrencies
                    val dp9 = resources.getDimensionPixelSize(R.dimen.dp_9)
                    requireView().findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)
                        .setupAdapter(adapter, LinearItemDecoration(0, dp9, 0, 0, true)){
                            loadData()
                        }
                }else{
                    (adapter as StorageProductListAdapter).filter = resultData.erpCurrencies
                }
            }
            // A null list becomes an empty one, so the previous rows are cleared; this runs after
            // any adapter swap above.
            requireView().findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple((resultData.list ?: ArrayList()) as MutableList<ErpProductDTO.ErpProductItemDTO>)
        }
    }

    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_contract_info_layout, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView(view: View) {
        orderNo = arguments?.getString("orderNo")
        // Bundle.getInt gives 0 when the key is missing; the id is null only when there are no
        // arguments.
        orderId = arguments?.getInt("orderId")
        val inflater = LayoutInflater.from(activity)
        // The header is inflated against total_ll for its layout params but without attaching;
        // addView below attaches it.
        val headView = inflater.inflate(R.layout.head_erp_total_info_lay, requireView().findViewById<LinearLayout>(R.id.total_ll), false)
        total_amount_tv = headView.findViewById(R.id.total_amount_tv)
        total_sale_title_tv = headView.findViewById(R.id.total_sale_title_tv)
        total_num_tv = headView.findViewById(R.id.total_num_tv)
        requireView().findViewById<LinearLayout>(R.id.total_ll).addView(headView)

        loadingDialog = LoadingDialog(activity)
        // Product mode is the default until the first response says otherwise.
        adapter = ProductListAdapter()
        val dp9 = resources.getDimensionPixelSize(R.dimen.dp_9)
        requireView().findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)
            .setupAdapter(adapter, LinearItemDecoration(0, dp9, 0, 0, true)){
                loadData()
        }
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        // The first load happens here rather than in initView.
        loadData()
    }
}
