/*
 * Screen for editing an approval-list filter: it takes the current ApproveListParam and several
 * JSON option lists from intent extras, marks the options that match the filter as selected, and
 * binds them to picker views. The companion start() writes the extras that initViews() reads, and
 * bindFilterViews() then restores the saved choices through each option's isSelect flag. Picking a
 * product keyword or salers opens another screen, and its result comes back through a result
 * launcher that updates the filter or the view. Pressing query copies every picker's selection
 * back into the shared filter object and returns it as the "data" extra, while clear resets the
 * filter and returns it with a "reset" flag.
 */
package com.lk.produce.function.orderApprove

import com.lk.produce.widget.setTimeRange
import com.lk.produce.widget.getSelectData
import com.lk.produce.widget.getStartTime
import com.lk.produce.widget.getEndTime
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter
import com.lk.produce.function.bean.orders.OrderFilterDTO
import com.lk.produce.function.contract.entity.ShipmentFilterStatus
import com.lk.produce.function.contract.entity.StatusDTO
import com.lk.produce.function.orderApprove.entity.ApproveListParam
import com.lk.produce.function.orderApprove.entity.MachineKeyWordDTO
import com.lk.produce.function.orderApprove.entity.SaleDTO
import com.lk.produce.function.orderApprove.presenter.ApprovePresenter
import com.lk.produce.widget.FilterMulPickView
import com.lk.produce.widget.FilterSinglePickView
import com.lk.produce.widget.FilterTimePickView
import com.jaeger.library.StatusBarUtil
import app.common2.JsonUtils
import app.common2.ListUtils
import app.common2.setSafeClickListener
import app.common2.showCenteredMessage

class ApproveFilterActivity : BaseMvpActivity<ApprovePresenter>(), View.OnClickListener {
    /**
     * Views keyed by id. Only lookups that found a view are stored, so an id with no view is
     * searched again on every call.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    // Looks a view up once and keeps it for later calls.
    @Suppress("UNCHECKED_CAST")
    private fun <T: View> findViewCached(id: Int): T {
        val cached = viewCache[id]
        if (cached != null) {
            return cached as T
        }
        val view: T? = findViewById<T>(id)
        if (view != null) {
            viewCache[id] = view
        }
        return view as T
    }

    override fun getLayoutId(): Int {
        return 2131427366
    }

    /**
     * Assigned in initViews(); both launcher callbacks and onClick read it, so they depend on
     * initViews() having run first.
     */
    lateinit var filter: ApproveListParam
    val approvalNodes = mutableListOf<ShipmentFilterStatus>()
    private val specialNodes = mutableListOf<ShipmentFilterStatus>()
    /**
     * Status options grouped by approval category type. The order of categoryStatuses follows this
     * map's iteration order.
     */
    private val approveStatusMap = linkedMapOf<String, List<StatusDTO>>()
    private val categoryStatuses = mutableListOf<StatusDTO>()
    private val statusList = mutableListOf<StatusDTO>()
    private val saleCompanies = mutableListOf<OrderFilterDTO>()
    private val productCompanies = mutableListOf<OrderFilterDTO>()
    /**
     * Reads a JSON list from the "result" extra and keeps only its first item; an empty or
     * unparsable result sets the keyword item, itemId and label to null.
     */
    private val keywordLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            val json = data?.getStringExtra("result")
            val listDTO = JsonUtils.fromJsonList(json, MachineKeyWordDTO.ItemsListDTO::class.java)
            filter.localItemListDTO = listDTO?.getOrNull(0)
            filter.itemId = filter.localItemListDTO?.id
            findViewCached<TextView>(R.id.product_keyword_tv).text = filter.localItemListDTO?.nameZh
        }
    }

    private val saleLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            val json = data?.getStringExtra("result")
            // A missing or unparsable result becomes an empty list. Every returned saler is marked
            // selected and replaces the sale_ll data.
            val listDTO = JsonUtils.fromJsonList(json, SaleDTO::class.java) ?: mutableListOf()
            listDTO.forEach {
                it.isSelect = true
            }
            val view = findViewCached<FilterMulPickView>(R.id.sale_ll)
            view.setData(listDTO)
        }
    }

    override fun initViews() {
        // A missing extra, or one of another type, starts from a fresh ApproveListParam.
        filter =
            intent.getSerializableExtra("filter") as? ApproveListParam ?: ApproveListParam()
        val approvalNode = intent.getStringExtra("approvalNode")
        // If the JSON is missing or cannot be parsed, nothing is added and the list stays empty.
        JsonUtils.fromJsonList(
            approvalNode, ShipmentFilterStatus::class.java
        )?.let {
            approvalNodes += it
        }
        val specialNode = intent.getStringExtra("specialNode")
        JsonUtils.fromJsonList(specialNode, ShipmentFilterStatus::class.java)?.let {
            specialNodes += it
        }
        val approveStatus = intent.getStringExtra("approveStatus")
        // A missing or unparsable map leaves approveStatusMap empty, so no categories are offered.
        approveStatusMap.putAll(JsonUtils.fromJsonMap(approveStatus) ?: linkedMapOf())
        // Re-parse each category's list so its items are StatusDTO instances
        approveStatusMap.forEach { category, statuses ->
            val typeDTOs = JsonUtils.fromJsonList(JsonUtils.toJson(statuses), StatusDTO::class.java)
            approveStatusMap[category] = typeDTOs
        }
        val companyStr = intent.getStringExtra("saleCompany")
        val companies = JsonUtils.fromJsonList(companyStr, OrderFilterDTO::class.java)
        companies?.let { saleCompanies.addAll(it) }
        val productStr = intent.getStringExtra("productCompany")
        val products = JsonUtils.fromJsonList(productStr, OrderFilterDTO::class.java)
        products?.let { productCompanies.addAll(it) }

        bindFilterViews()
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)

    }

    private fun bindFilterViews() {
        // Pre-selects every node whose text equals the saved node name; with no saved name,
        // nothing is selected.
        filter.nodeName?.let { nodeName ->
            approvalNodes.forEach {
                if (nodeName == it.provideText()) {
                    it.isSelect = true
                }
            }
        }
        findViewCached<FilterSinglePickView>(R.id.current_approve_ll).setData(approvalNodes)
        filter.sprecialMachineNodeName?.let { nodeName ->
            specialNodes.forEach {
                if (nodeName == it.provideText()) {
                    it.isSelect = true
                }

            }
        }
        findViewCached<FilterSinglePickView>(R.id.special_approve_ll).setData(specialNodes)
        // Only the keys "ship", "prod" and "update" become category options; statuses under any
        // other key can never be shown.
        approveStatusMap.keys.forEach {
            when (it) {
                "ship" -> categoryStatuses.add(
                    StatusDTO("出机审批", "ship")
                )
                "prod" -> categoryStatuses.add(
                    StatusDTO("生产审批", "prod")
                )
                "update" -> categoryStatuses.add(
                    StatusDTO("特供机审批", "update")
                )
                else -> {}

            }
        }
        // Re-selects the saved category by type. A null localApproveCategory matches none of the
        // fixed types, so no category starts selected.
        categoryStatuses.filter {
            it.type == filter.localApproveCategory
        }.forEach {
            it.isSelect = true
        }
        val categoryView = findViewCached<FilterSinglePickView>(R.id.approve_category_ll)
        categoryView.setData(categoryStatuses)
        // Changing category clears status selections in every category and then shows only the new
        // category's statuses. For example, going from "ship" to "prod" drops any ship statuses
        // picked earlier. A null type gets an empty list from getOrDefault.
        categoryView.setOnSelectListener(object : FilterSinglePickView.OnSelectListener {
            override fun onSelect(commonFilter: CommonFilter?) {
                val typeDTO = commonFilter as? StatusDTO
                filter.localApproveCategory = typeDTO?.type
                approveStatusMap.forEach { _, statuses ->
                    statuses.forEach { status ->
                        status.isSelect = false
                    }
                }
                statusList.clear()
                statusList += approveStatusMap.getOrDefault(typeDTO?.type, mutableListOf())
                findViewCached<FilterMulPickView>(R.id.status_type_ll).setData(statusList)
            }

        })
        // The initial status list comes from the saved category. A status is selected when its
        // value, turned into a string, is in filter.approveStatus; the list holds strings because
        // onClick stores "${value}".
        val approveStatusList = approveStatusMap.getOrDefault(filter.localApproveCategory, mutableListOf())
        statusList.clear()
        statusList += approveStatusList
        if (!ListUtils.isEmpty(filter.approveStatus)) {
            approveStatusList.forEachIndexed { index, status ->
                if (filter.approveStatus.contains("${status.value}")) {
                    status.isSelect = true
                }
            }
        }
        val statusView = findViewCached<FilterMulPickView>(R.id.status_type_ll)
        statusView.setData(statusList)
        // With its own dialog turned off, the status view routes taps to onStatusClick, which
        // opens the dialog only after a category is chosen.
        statusView.setShowDialogOnClick(false)
        statusView.setOnClickCallBack {
            onStatusClick(it)
        }
        // Sale companies are restored by id membership, so several can start selected.
        if (!ListUtils.isEmpty(filter.erpSalesCompaniesIds)) {
            saleCompanies.forEach {
                if (filter.erpSalesCompaniesIds.contains(it.id)) {
                    it.isSelect = true
                }
            }
        }
        findViewCached<FilterMulPickView>(R.id.company_type_ll).setData(saleCompanies)
        // The product company is a single id, so at most the matching entries are selected.
        filter.productCompaniesId?.let { companiesId ->
            productCompanies.forEach {
                if (companiesId == it.id) {
                    it.isSelect = true
                }

            }
        }
        findViewCached<FilterSinglePickView>(R.id.product_company_ll).setData(productCompanies)
        findViewCached<FilterTimePickView>(R.id.sign_time_view).setTimeRange(
            filter.orderStartTm, filter.orderEndTm
        )
        findViewCached<FilterTimePickView>(R.id.create_time_view).setTimeRange(
            filter.createStartTm, filter.createEndTm
        )
        findViewCached<TextView>(R.id.product_keyword_tv).text = filter.localItemListDTO?.nameZh
        findViewCached<Button>(R.id.query_filter_bt).setSafeClickListener(this)
        findViewCached<Button>(R.id.clear_filter_bt).setSafeClickListener(this)
        findViewCached<TextView>(R.id.product_keyword_tv).setSafeClickListener(this)
        // Shows the salers chosen earlier. Since its dialog is disabled, a tap reaches onClick
        // under the sale_ll id and opens the saler search screen.
        findViewCached<FilterMulPickView>(R.id.sale_ll).setData(filter.sales ?: mutableListOf())
        findViewCached<FilterMulPickView>(R.id.sale_ll).setOnClickCallBack(this)
        findViewCached<FilterMulPickView>(R.id.sale_ll).setShowDialogOnClick(false)

    }

    private fun onStatusClick(view: View) {
        // Without a chosen category, shows a centred message and returns without opening the
        // status dialog.
        val selectData = findViewCached<FilterSinglePickView>(R.id.approve_category_ll).getSelectData()
        if (selectData == null) {
            showCenteredMessage("请先选择审批类别")
            return
        }
        findViewCached<FilterMulPickView>(R.id.status_type_ll).setDataAndShow(statusList)

    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.product_keyword_tv) {
            MachineKeyWordPickActivity.start(
                this, filter.localItemListDTO, keywordLauncher
            )

        } else if (v?.id == R.id.query_filter_bt) {
            // Query path: each picker's current selection is written back into filter, replacing
            // the values restored in bindFilterViews().
            val currentNode = findViewCached<FilterSinglePickView>(R.id.current_approve_ll).getSelectData()
            filter.nodeName = currentNode?.provideText()
            val specialNode = findViewCached<FilterSinglePickView>(R.id.special_approve_ll).getSelectData()
            filter.sprecialMachineNodeName = specialNode?.provideText()


            // This local list shadows the statusList field. It collects the values of statuses
            // marked selected in the view's current data.
            val statusList = arrayListOf<String>()
            findViewCached<FilterMulPickView>(R.id.status_type_ll).getData<StatusDTO>()?.forEach { typeDTO ->
                if (typeDTO.isSelect) {
                    statusList.add("${typeDTO.value}")
                }
            }
            filter.approveStatus = statusList
            val category = findViewCached<FilterSinglePickView>(R.id.approve_category_ll).getSelectData()
            val typeDTO = category as? StatusDTO
            filter.localApproveCategory = typeDTO?.type
            val saleCompanyIds = arrayListOf<Int>()
            // Reads the isSelect flags on the same list objects that were given to
            // company_type_ll, not data fetched back from the view.
            saleCompanies.forEach {
                if (it.isSelect) {
                    saleCompanyIds.add(it.id)
                }
            }
            filter.erpSalesCompaniesIds = saleCompanyIds
            val productCompany = findViewCached<FilterSinglePickView>(R.id.product_company_ll).getSelectData()
            val orderFilterDTO = productCompany as? OrderFilterDTO
            filter.productCompaniesId = orderFilterDTO?.id
            val createTimeView = findViewCached<FilterTimePickView>(R.id.create_time_view)
            // Blank start or end times become null, so an unset range is stored as null rather
            // than as an empty string.
            filter.createStartTm =
                if (TextUtils.isEmpty(createTimeView.getStartTime())) null else createTimeView.getStartTime()
            filter.createEndTm =
                if (TextUtils.isEmpty(createTimeView.getEndTime())) null else createTimeView.getEndTime()
            val signTimeView = findViewCached<FilterTimePickView>(R.id.sign_time_view)
            filter.orderStartTm =
                if (TextUtils.isEmpty(signTimeView.getStartTime())) null else signTimeView.getStartTime()
            filter.orderEndTm =
                if (TextUtils.isEmpty(signTimeView.getEndTime())) null else signTimeView.getEndTime()
            // Uses the saler list currently held by sale_ll, which is an empty list when the view
            // returns null.
            filter.sales = findViewCached<FilterMulPickView>(R.id.sale_ll).getData() ?: mutableListOf()
            val intent = Intent()
            // The edited filter goes back under "data"; the caller that launched through start()
            // receives it with RESULT_OK.
            intent.putExtra("data", filter)
            setResult(Activity.RESULT_OK, intent)
            finish()

        } else if (v?.id == R.id.clear_filter_bt) {
            // Clear path: the filter is reset and returned together with reset = true, so the
            // caller can tell this apart from a query.
            filter.clear()
            val intent = Intent()
            intent.putExtra("data", filter)
            intent.putExtra("reset", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else if (v?.id == R.id.sale_ll) {
            // The salers currently shown are sent as JSON to the search screen, and its result
            // returns through saleLauncher.
            val json = JsonUtils.toJson(findViewCached<FilterMulPickView>(R.id.sale_ll).getData<SaleDTO>())
            QuerySalerActivity.start(this, json, saleLauncher)

        }
    }

    companion object {
        /**
         * Sends the filter plus the option lists as JSON strings, and launches through the
         * caller's launcher so the result returns to it. The extra keys must match those read in
         * initViews().
         */
        fun start(
            context: Context,
            resultLauncher: ActivityResultLauncher<Intent>,
            filter: ApproveListParam,
            approvalNode: String,
            specialNode: String,
            approveStatus: String,
            saleCompanyStr: String,
            productCompanyStr: String,
        ) {
            val intent = Intent(context, ApproveFilterActivity::class.java).putExtra(
                "filter", filter
            ).putExtra("approvalNode", approvalNode).putExtra(
                "specialNode", specialNode
            ).putExtra("approveStatus", approveStatus).putExtra(
                "saleCompany", saleCompanyStr
            ).putExtra("productCompany", productCompanyStr)
            resultLauncher.launch(intent)
        }
    }

}
