/*
 * Shows the shopping cart as a list, totals it and submits it for settlement. loadPage sends a
 * CommonPageParam to the presenter. Each onDataLoaded sums the rows' amounts into the bottom bar
 * and enables the order button only when there are rows. A row is deleted through the presenter,
 * and its success arrives in onSuccess tagged "delete-shopping-cart-success", which shows a
 * message and starts a pull refresh 200 ms later. The order button sends every loaded row to
 * observeSettle, and on a true result it closes the hosting activity with RESULT_OK.
 */
package com.lk.produce.function.quotation.fragment

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.common2.setFontText
import app.common2.AppFacade
import app.common2.AppUtils
import app.common2.ThreadUtils
import app.common2.ViewBindings
import mvp.ApiResponse
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.core.BasicListFragment
import com.lk.produce.function.quotation.adapter.ShoppingCartAdapter
import com.lk.produce.function.quotation.entity.SettleCartParam
import com.lk.produce.function.quotation.entity.ShoppingCartDTO
import com.lk.produce.function.quotation.presenter.QuotationPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import java.math.BigDecimal

/**
 * 购物车页面
 */
class ShoppingCartFragment : BasicListFragment<QuotationPresenter, ShoppingCartDTO, ShoppingCartAdapter>(),
    View.OnClickListener {

    /**
     * Set from the "type" argument in createView. createPresenter reads this field, so the
     * presenter gets the argument only if it is created after createView.
     */
    private var type: Int = 1
    private lateinit var totalAmountTv: TextView
    private lateinit var createOrderTv: Button

    private fun refreshAfterDelete() {
        // Returns when the view no longer exists, for example when the fragment was left during
        // the 200 ms delay.
        val refreshLay = (view ?: return).findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)
        refreshLay.autoRefresh()
    }

    override fun onDataLoaded(datas: MutableList<ShoppingCartDTO>) {
        super.onDataLoaded(datas)
        var totalAmount = BigDecimal.ZERO
        datas.forEach {
            // A row with null data or a null totalAmount adds zero, so rows of 12.50, null and
            // 7.50 give 20.00.
            totalAmount = totalAmount.add(it.data?.totalAmount ?: BigDecimal.ZERO)
        }
        setFontText(totalAmountTv, true, AppUtils.formatDecimal(totalAmount, true, true))
        createOrderTv.isEnabled = datas.isNotEmpty()
        // A disabled button gets the gray background and an enabled one gets the theme background.
        createOrderTv.setBackgroundResource(if (createOrderTv.isEnabled) R.drawable.bg_round_corner_4_theme_bg else R.drawable.bg_round_corner_4_gray)
    }

    override fun loadPage(value: Int) {
        super.loadPage(value)
        if (1 == value) {
            // The loading indicator appears only for a first page while no rows are shown, so a
            // reload over existing rows does not cover them.
            if (ViewBindings.isAdapterEmpty(adapter)) {
                showLoading()
            }
        }
        val params = CommonPageParam().apply {
            pageNum = value
            pageSize = this@ShoppingCartFragment.pageSize
        }
        (presenter as QuotationPresenter).loadShoppingCart(params)
    }

    override fun createAdapter(): ShoppingCartAdapter {
        val adapter = ShoppingCartAdapter()
        adapter.setOnItemChildClickListener { baseAdapter, view, position ->
            val itemData = baseAdapter.getItemOrNull(position) as? ShoppingCartDTO ?: return@setOnItemChildClickListener
            when (view!!.id) {
                R.id.delete_iv -> {
                    presenter.deleteCartItem(itemData.id.toInt())
                }
                R.id.add_iv -> {

                }
            }
        }
        return adapter
    }

    override fun createPresenter() = QuotationPresenter(type)

    override fun onClick(v: View) {
        when (v.id) {
            R.id.create_order_btn -> {
                // 提交结算
                val params = SettleCartParam().apply {
                    orders = arrayListOf()
                    // The data object of each row becomes one order in the request.
                    datas.forEach {
                        orders.add(it.data)
                    }
                }
                // Loading is shown on subscribe and hidden in doFinally, whether the call
                // completes or fails.
                val disposable = (presenter as QuotationPresenter).observeSettle(params)
                    .doOnSubscribe { showLoading() }
                    .doOnNext {
                        if (it) {
                            // 提交成功
                            activity.setResult(Activity.RESULT_OK)
                            activity.finish()
                        } else {
                            AppFacade.showCenteredMessage(null, "失败")
                        }
                    }
                    .doFinally { hideLoading() }
                    .subscribe()
                // Kept with the fragment's disposables so the request can be released together
                // with the fragment.
                addDisposable(disposable)
            }
        }
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        val vo = data as? ApiResponse<Any> ?: return
        if (vo.tag == "delete-shopping-cart-success") {
            // 删除成功
            AppFacade.showCenteredMessage(activity, "删除成功")
            // Delay for 200ms before refreshing
            ThreadUtils.postDelayed({
                refreshAfterDelete()
            }, 200)
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        // A page size of 10000 lets one request hold up to 10000 cart rows, so the total and the
        // settle request cover all of them.
        pageSize = 10000
        requireView().findViewById<CommonTitleView>(R.id.common_title).setTitle("购物车")
        requireView().findViewById<LinearLayout>(R.id.top_part_view).visibility = View.GONE
        // The bottom bar is inflated without being attached, then added to bottom_ll two lines
        // below.
        val bottomView = LayoutInflater.from(activity).inflate(R.layout.shopping_cart_bottom_layout, requireView().findViewById<LinearLayout>(R.id.bottom_ll), false)
        createOrderTv = bottomView.findViewById(R.id.create_order_btn) as Button
        totalAmountTv = bottomView.findViewById(R.id.total_amount_tv) as TextView
        ViewBindings.setSafeClickListener(createOrderTv, this)
        requireView().findViewById<LinearLayout>(R.id.bottom_ll).addView(bottomView)
    }

    override fun createView(inflater: LayoutInflater): View {
        val view = super.createView(inflater)
        type = arguments?.getInt("type") ?: 1
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
