/*
 * Embeds a CustomInfoFragment in a refreshable container and feeds it the first draft loaded for
 * an order. A lazy load or a pull-to-refresh asks QuotationPresenter for page 1, using the "type"
 * and "id" arguments. The presenter answers through onSuccess or onError, which tell responses
 * apart by their tag. On success, each draft's lines are grouped by option group before the first
 * draft is bound to the child fragment. On failure, only the refresh spinner is stopped.
 */
package com.lk.produce.function.quotation.fragment

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import app.common2.FragmentUtils
import app.common2.LoadingDialog
import com.example.mvpcore.BaseMvpFragment
import com.lk.produce.R
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.function.quotation.entity.DraftsDTO
import com.lk.produce.function.quotation.presenter.QuotationPresenter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import mvp.ApiResponse

class CustomInfoContainerFragment : BaseMvpFragment<QuotationPresenter?>() {



    /**
     * Created and added to draft_container in initView; onSuccess binds to it, so a list response
     * arriving before initView would hit an uninitialized property.
     */
    lateinit var customInfoFragment : CustomInfoFragment
    /**
     * Null when the fragment has no arguments and -1 when the "id" key is absent; sent as the
     * request's id.
     */
    var orderId: Int? = null
    var customerId: Int? = null

    var draft: DraftsDTO? = null

    /**
     * Drafts gathered from list responses; emptied whenever currentPage is 1, so a reload replaces
     * the list instead of appending to it.
     */
    val drafts: MutableList<DraftsDTO> = mutableListOf()
    private var total = 0


    /**
     * 第几页
     */
    private var currentPage = 1 // 当前加载的页码
    private var pageSize = 20
    var type = 1

    override fun createPresenter(): QuotationPresenter {
        type = arguments?.getInt("type", 1) ?: 1
        return QuotationPresenter(type)
    }

    override fun createView(inflater: LayoutInflater): View {
        orderId = arguments?.getInt("id", -1)
        customerId = arguments?.getInt("customerId", -1)
        return inflater.inflate(R.layout.custom_info_container_fragment, null)
    }

    override fun initView(view: View) {
        loadingDialog = LoadingDialog(activity)
        customInfoFragment = CustomInfoFragment()
        FragmentUtils.addFragment(this, R.id.draft_container, customInfoFragment, false)

        // Pull-to-refresh always restarts from page 1; onSuccess or onError ends the spinner when
        // the tagged response returns.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_lay).setOnRefreshListener {
            showLoading()
            loadPage(1)
        }
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        showLoading()
        loadPage(1)
    }

    private fun loadPage(pageNum: Int) {
        if (pageNum == 1) {
            showLoading()
        }
        requireView().findViewById<RelativeLayout>(R.id.order_fragment_rl)?.requestFocus()
        val params = CommonPageParam()
        params.pageNum = pageNum
        params.pageSize = 30
        params.id = orderId
        params.type = type
        presenter!!.loadOrderPage(params)
    }



    override fun onError(data: Any?) {
        super.onError(data)
        if (data !is ApiResponse<*>) {
            return
        }
        val response: ApiResponse<*> = data
        // Only a failed list request is handled here, by ending the spinner; other tags get only
        // the base class handling.
        if (response.tag == "list-fail") {
            val smartRefreshLayout =
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_lay)
            smartRefreshLayout?.finishRefresh()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data !is ApiResponse<*>) {
            return
        }
        val response: ApiResponse<*> = data
        if (response.tag == "list-success") {
            val smartRefreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refresh_lay)
            smartRefreshLayout?.finishRefresh()

            if (currentPage == 1) drafts.clear()


            total = response.total
            val pageDrafts: MutableList<DraftsDTO> = response.result as MutableList<DraftsDTO>
            pageDrafts.forEach { pageDraft ->

                pageDraft.groupDTOS = mutableListOf()
                pageDraft.lines.forEach { lineDTO ->
                    val groupDTO = pageDraft.groupDTOS
                        .filter { it.title == lineDTO.optionGroup }
                        .getOrNull(0)
                        ?: DraftsDTO.GroupDTO().apply {
                            pageDraft.groupDTOS.add(this)
                        }
                    groupDTO.title = lineDTO.optionGroup
                    // A new GroupDTO may start without a datas list, so one is created before the
                    // first line is added.
                    groupDTO.datas = groupDTO.datas ?: mutableListOf()
                    groupDTO.datas.add(lineDTO)
                }
            }



            this.drafts.addAll(pageDrafts)
            // Only the page's first draft is shown; an empty page passes null to bindDraft.
            draft = pageDrafts.getOrNull(0)
            customInfoFragment.bindDraft(draft)

        }
    }

}
