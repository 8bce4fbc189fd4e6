/*
 * Shows a paged list of orders filtered by the type argument, the search keyword and an optional
 * company, and lets the user merge checked orders, split orders with several suborders, or delete
 * single ones. Every reload goes through loadPage, which fetches the quotation config once and
 * then asks the presenter for the page. onDataLoaded reshapes each order into suborders with lines
 * grouped by option group before display. Presenter results come back to onSuccess keyed by the
 * response tag. The company list comes lazily from a second presenter and is kept in companies.
 */
package com.lk.produce.function.quotation.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.picker.OptionPickerDialog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.core.BasicListFragment
import com.lk.produce.core.BasicPresenter
import com.lk.produce.core.FragmentContainerActivity
import com.lk.produce.function.quotation.adapter.OrderListAdapter
import com.lk.produce.function.quotation.entity.DraftsDTO
import com.lk.produce.function.quotation.entity.MergeSplitOrderParam
import com.lk.produce.function.quotation.entity.QuotationConfig
import com.lk.produce.function.quotation.presenter.QuotationPresenter
import com.lk.produce.login.Invitation.entity.CompanyEntity
import com.lk.produce.login.Invitation.entity.CompanyParams
import com.lk.produce.widget.SwipeRefreshRecyclerView

import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener

import mvp.ApiResponse

import io.reactivex.Observable

import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener

import app.common2.ViewBindings
import app.common2.AppFacade

class OrderListNewFragment : BasicListFragment<QuotationPresenter, DraftsDTO, OrderListAdapter>() {

    /**
     * A second presenter used only to fetch companies; it is bound to this fragment in
     * createPresenter.
     */
    private val basicPresenter: BasicPresenter = BasicPresenter()
    private val companies: MutableList<CompanyEntity> = ArrayList()

    private var type: Int = 1
    private var skipFirstLoad: Boolean = true  // 首次可见时不重新加载
    /**
     * Stays null until a config response arrives; while it is null, each loadPage requests the
     * config again.
     */
    private var quotationConfig: QuotationConfig? = null
    private lateinit var filterView: View
    private var company: CompanyEntity? = null
    /**
     * Views are keyed by id, and only successful lookups are stored; onDestroyView clears the
     * cache.
     */
    private var viewCache: MutableMap<Int?, View?> = LinkedHashMap<Int?, View?>()

    override fun createAdapter(): OrderListAdapter {
        val orderListAdapter = OrderListAdapter()
        orderListAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // getItemOrNull with a safe cast ignores clicks whose position is no longer in the
                // data.
                val item = baseQuickAdapter.getItemOrNull(position) as? DraftsDTO ?: return
                if (view.id == R.id.tvDelete) {
                    showDeleteOrSplit(item)
                }
            }
        })

        //注册子项的点击事件
        orderListAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val listBean = baseQuickAdapter.getItemOrNull(position) as? DraftsDTO ?: return
                val args = Bundle()
                // id and type are narrowed to Int, and a missing customerId is passed on as -1.
                args.putInt("id", listBean.id.toInt())
                args.putInt("customerId", listBean.customerId ?: -1)
                args.putInt("type", listBean.type.toInt())
                args.putInt("selectIndex", 0)
                FragmentContainerActivity.start(activity, OrderDetailFragment::class.java.name, args)
            }
        })
        return orderListAdapter
    }

    override fun createPresenter(): QuotationPresenter {
        val bundle = arguments
        // type must be read here, before the presenter is built with it; it defaults to 1 when
        // there are no arguments or no "type" key.
        type = bundle?.getInt("type",1)?: 1
        // Binding here gives basicPresenter its view before any company request can be made from
        // the filter.
        basicPresenter.bindView(this)
        return QuotationPresenter(type)
    }

    override fun initView(view: View) {
        super.initView(view)
        (getViewById(R.id.common_title) as CommonTitleView).setTitle("订单")
        (getViewById(R.id.common_title) as CommonTitleView).getRightTextTv().setText("合并报价单")
        (getViewById(R.id.common_title) as CommonTitleView).getRightTextTv().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        (getViewById(R.id.common_title) as CommonTitleView).getRightTextTv().setTextColor(resources.getColor(R.color.c_2270F5))
        // The right title text acts as the merge button.
        ViewBindings.setOnClick((getViewById(R.id.common_title) as CommonTitleView).getRightTextTv()) {
            showMergeConfirm()
        }

        // 显示筛选区域，隐藏加号按钮
        (getViewById(R.id.filter_container) as LinearLayout).setVisibility(View.VISIBLE)
        (getViewById(R.id.add_iv) as ImageView).setVisibility(View.GONE)

        // The view is inflated with attachToRoot false and then added explicitly on the next line.
        filterView = LayoutInflater.from(activity).inflate(R.layout.layout_search_left_company, getViewById(R.id.filter_container) as LinearLayout, false)
        (getViewById(R.id.filter_container) as ViewGroup).addView(filterView)

        val companyTv = filterView.findViewById<TextView>(R.id.tv_company_name)
        val arrowIv = filterView.findViewById<ImageView>(R.id.arrow_iv)
        // When a company name is set, the watcher turns the arrow into a selected clear icon,
        // which the arrow click handler below checks.
        companyTv.addTextChangedListener(ArrowIconWatcher(arrowIv))
        // 选中状态下点击箭头清除已选公司
        ViewBindings.setOnClick(arrowIv) {
            // Only a selected arrow, meaning a company is shown, clears the filter; the reload
            // from page 1 then omits companyId.
            if (arrowIv.isSelected) {
                company = null
                companyTv.text = null
                showLoading()
                loadPage(1)
            }
        }
        ViewBindings.setOnClick(filterView) {
            // The picker opens only after the companies are available.
            loadCompaniesThen(Runnable { pickCompany(companyTv) })
        }
    }

    fun showMergeConfirm() {
        // Merging needs at least two checked orders; with 0 or 1 checked, only a hint is shown.
        val selected = adapter.data.filter { it.isLocalChecked }
        val selectedNum = selected.size
        if (selectedNum < 2) {
            AppFacade.showMessage(null, "请选择需要合并的订单")
            return
        }
        val dialog = AlertDialog.Builder(activity).setMessage("确认要合并" + selectedNum + "项订单吗？").setNegativeButton(R.string.cancel, null)
        dialog.setPositiveButton(R.string.confirm, { _, _ ->
            val ids = ArrayList<Int>()
            // The checked items are filtered again when the user confirms, so the ids reflect the
            // checks at that moment.
            adapter.data.filter { it.isLocalChecked }.forEach {
                ids.add(it.id)
            }
            presenter.mergeOrder(MergeSplitOrderParam(ids))
        }).create().show()
    }

    fun reloadPage() {
        loadPage(1)
    }

    override fun loadPage(pageNum: Int) {
        super.loadPage(pageNum)
        val pageParam = CommonPageParam()
        pageParam.pageNum = pageNum
        // Each page holds at most 50 orders.
        pageParam.pageSize = 50
        pageParam.keyword = searchKeyword
        pageParam.type = type
        pageParam.companyId = company?.id

        // Observable.empty completes without emitting, so doOnNext is skipped while doFinally
        // still loads the page. On the first load the config request runs first, and doFinally
        // loads the page after it completes or errors.
        val request = if (quotationConfig == null) presenter.observeLoadConfig() else Observable.empty<ApiResponse<Any?>>()  // 请求报价信息配置
        // If the data is not a QuotationConfig, the field stays null, so the next loadPage
        // requests the config again.
        addDisposable(request.doOnNext { quotationConfig = it.data as? QuotationConfig
            adapter.quotationConfig = quotationConfig
        }.doFinally { presenter.loadOrderPage(pageParam) }.subscribe())
    }

    override fun onDataLoaded(datas: MutableList<DraftsDTO>) {
        super.onDataLoaded(datas)
        for (dto in datas) {
            // An order without suborders becomes its own single suborder, so each order has at
            // least one; showDeleteOrSplit relies on this count.
            if (dto.subOrders == null || dto.subOrders.isEmpty()) {
                dto.subOrders = mutableListOf(dto)
            }
        }
        for (item in datas) {
            item.subOrders.forEach { child ->
                child.groupDTOS = ArrayList<DraftsDTO.GroupDTO>()
                child.lines.forEach { line ->
                    var group: DraftsDTO.GroupDTO? = child.groupDTOS.filter { it.title == line.optionGroup }.getOrNull(0)
                    if (group == null) {
                        group = DraftsDTO.GroupDTO()
                        child.groupDTOS.add(group)
                    }
                    group.title = line.optionGroup
                    var groupLines = group.datas
                    // A new group gets its list when its first line is added.
                    if (groupLines == null) {
                        groupLines = ArrayList<DraftsDTO.LinesDTO>()
                    }
                    group.datas = groupLines
                    groupLines.add(line)
                }
            }
        }
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        val response = data as? ApiResponse<*> ?: return
        // Finds the first adapter index whose id equals the deleted id and removes only that row,
        // without a full reload.
        if (response.tag == ("delete-order-success")) {
            var position = -1
            adapter.data.forEachIndexed { index, draftsDTO ->
                if (position == -1 && draftsDTO.id == response.id) {
                    position = index
                }
            }
            (getViewById(R.id.refresh_lay) as SwipeRefreshRecyclerView).removeItemAt(position)
        } else if (response.tag == ("merge-order-success")) {
            // A merge changes which orders exist, so the whole list is refreshed instead of edited
            // in place.
            AppFacade.showMessage(null, "合并成功")
            (getViewById(R.id.refresh_lay) as SwipeRefreshRecyclerView).autoRefresh()
        } else if (response.tag == ("split-order-success")) {
            // A split also reshapes the list, so it triggers the same full refresh.
            AppFacade.showMessage(null, "拆分成功")
            (getViewById(R.id.refresh_lay) as SwipeRefreshRecyclerView).autoRefresh()
        }
    }

    fun showDeleteOrSplit(data: DraftsDTO) {
        // Two or more suborders offer a split; a single suborder, including an order wrapped as
        // its own suborder, offers a delete.
        if (data.subOrders.size >= 2) {
            val dialog = AlertDialog.Builder(activity).setMessage("是否要拆分报价单？").setNegativeButton(R.string.cancel, null)
            dialog.setPositiveButton(R.string.confirm, { _, _ ->
                presenter.splitOrder(MergeSplitOrderParam(data.id.toInt()))
            }).create().show()
        } else {
            val dialog = AlertDialog.Builder(activity).setMessage("是否确认删除？").setNegativeButton(R.string.cancel, null)
            dialog.setPositiveButton(R.string.confirm, { _, _ ->
                presenter.deleteOrder(data.id.toInt())
            }).create().show()
        }
    }



    fun loadCompaniesThen(runnable: Runnable?) {
        // Companies are fetched only while the cache is empty. The callback runs only for a
        // non-empty result, so an empty list never opens the picker and the next tap fetches
        // again.
        if (companies.isEmpty()) {
            val companyParams = CompanyParams()
            companyParams.setPageNum(1)
            // A single page of up to 1000 companies serves as the full list.
            companyParams.setPageSize(1000)
            basicPresenter.getCompanyList(companyParams, { data ->
                companies.clear()
                companies.addAll(data)
                if (companies.isNotEmpty()) {
                    runnable?.run()
                }
            })
        } else {
            runnable?.run()
        }
    }

    private fun pickCompany(companyTv: TextView) {
        OptionPickerDialog(activity, company, companies, object : OnOptionPickedListener {
            override fun onOptionPicked(index: Int, data: Any?) {
                // A pick that is not a CompanyEntity returns early and keeps the previous company.
                company = data as? CompanyEntity ?: return
                // Setting the text fires ArrowIconWatcher, which turns the arrow into the selected
                // clear icon.
                companyTv.setText(company?.provideText())
                showLoading()
                loadPage(1)
            }
        }).show()
    }

    override fun onVisible() {
        super.onVisible()
        // The first onVisible call skips the reload; every later call reloads from page 1.
        if (!skipFirstLoad) {
            showLoading()
            loadPage(1)
        }
        skipFirstLoad = false
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun getViewById(id: Int): View? {
        // A cached view is returned as is; the cache is emptied in onDestroyView so a recreated
        // view hierarchy is looked up fresh.
        var view = viewCache[id]
        if (view != null) {
            return view
        }
        view = getView()?.findViewById<View?>(id)
        if (view != null) {
            viewCache[id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after super stops the cache from holding views of the destroyed hierarchy.
        clearViewCache()
    }
}
