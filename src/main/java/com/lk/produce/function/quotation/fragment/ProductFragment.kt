/*
 * Drives the option-quoting screen around one server-side draft. initData restores the user's open
 * draft with its tonnage. Picking a different tonnage chains the presenter's clear, create-draft
 * and filter-pick calls. Tapping a leaf group loads its products, and each plus or minus edits the
 * draft's lines in memory and then saves the whole draft. EventBus messages from the option dialog
 * change or remove lines the same way, and onSuccess routes every presenter reply by its tag.
 */
package com.lk.produce.function.quotation.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.content.Intent
import app.common2.AppFacade
import app.common2.AppUtils
import app.common2.JsonUtils
import app.common2.LoadingDialog
import app.common2.setFontText
import app.common2.setSafeClickListener
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpFragment
import com.lk.produce.R
import com.lk.produce.core.FragmentContainerActivity
import com.lk.produce.function.quotation.QuotationFilterActivity
import com.lk.produce.function.quotation.adapter.GroupAdapter
import com.lk.produce.function.quotation.adapter.ProductAdapter
import com.lk.produce.function.quotation.entity.AddToCartParam
import com.lk.produce.function.quotation.entity.AppendSubOrderParam
import com.lk.produce.function.quotation.entity.DraftsDTO
import com.lk.produce.function.quotation.entity.FilterDTO
import com.lk.produce.function.quotation.entity.LineRemoveParam
import com.lk.produce.function.quotation.entity.ProductItemDTO
import com.lk.produce.function.quotation.entity.SurroundParam
import com.lk.produce.function.quotation.presenter.QuotationPresenter
import io.reactivex.Observable
import mvp.ApiResponse
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quotation.dialog.OptionProductDialog
import java.math.BigDecimal

/**
 * 选配报价: pick a tonnage, then options group by group; the choice is kept as the user's draft
 * (pre-order) on the server. "加入方案" puts the draft in the cart (ShoppingCartFragment settles
 * it); opened from a merged order with "mergeId", the draft is appended to that order instead.
 */
class ProductFragment : BaseMvpFragment<QuotationPresenter>(), View.OnClickListener {
    /**
     * Quote type from the "type" argument, 1 when absent; it goes to the presenter, the tonnage
     * picker and the cart.
     */
    var type = 1
    /**
     * The chosen tonnage: null until a draft is restored or a tonnage is picked, and compared by
     * id to ignore a repeated pick.
     */
    var tonnageFilter: FilterDTO? = null
    /**
     * The leaf group whose products are listed; its groupName labels newly added lines.
     */
    var selectedGroup: FilterDTO? = null
    /**
     * Parsed from the "mergeId" string argument; a value that is not a number counts as absent,
     * which gives the plain cart flow.
     */
    private var mergeId: Int? = null
    /**
     * The draft on screen. Only applyDraftToView sets it, and changeQty, submit, the option dialog
     * and both event handlers warn or do nothing while it is null.
     */
    private var draft: DraftsDTO? = null
    /**
     * Top-level groups only; showGroups flattens their expanded children into the adapter.
     */
    private val groups = mutableListOf<FilterDTO>()
    private val groupAdapter = GroupAdapter(mutableListOf())
    private val productAdapter = ProductAdapter()
    private var optionDialog: OptionProductDialog? = null

    private val tonnageLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onTonnagePicked(it) }
    private val cartLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A settled cart ends the quote.
            if (it.resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }

    /**
     * The arguments are read here so the presenter is built with the passed type.
     */
    override fun createPresenter(): QuotationPresenter {
        type = arguments?.getInt("type", 1) ?: 1
        mergeId = arguments?.getString("mergeId")?.toIntOrNull()
        return QuotationPresenter(type)
    }

    override fun isEventBusEnabled() = true

    override fun createView(inflater: LayoutInflater): View =
        inflater.inflate(R.layout.quotation_product_fragment, null)

    override fun initView(view: View) {
        loadingDialog = LoadingDialog(activity)
        view.findViewById<CommonTitleView>(R.id.common_title).setTitle("选配报价")
        view.findViewById<Button>(R.id.confirm_btn).text = if (mergeId != null) "确定" else "加入方案"
        view.findViewById<View>(R.id.cart_btn).visibility = if (mergeId != null) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.tonnage_tv).setSafeClickListener(this)
        view.findViewById<TextView>(R.id.option_count_tv).setSafeClickListener(this)
        view.findViewById<Button>(R.id.cart_btn).setSafeClickListener(this)
        view.findViewById<Button>(R.id.confirm_btn).setSafeClickListener(this)

        view.findViewById<RecyclerView>(R.id.group_rv).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = groupAdapter
        }
        // The clicked item comes from the adapter's current list, so after showGroups it can be a
        // parent or an expanded child.
        groupAdapter.setOnItemClickListener { _, _, position -> onGroupClicked(groupAdapter.getItem(position)) }
        view.findViewById<RecyclerView>(R.id.product_rv).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = productAdapter
        }
        // Any child view other than ivAdd counts as minus one.
        productAdapter.setOnItemChildClickListener { _, v, position ->
            changeQty(productAdapter.getItem(position), if (v.id == R.id.ivAdd) 1 else -1)
        }
    }

    override fun initData() {
        // The user's open draft comes back, with its tonnage and groups.
        addDisposable(presenter.observeDrafts()
            .doOnSubscribe(LoadingHandler(this))
            .doFinally { hideLoading() }
            .subscribe {
                // Only the first draft is used; an empty or non-list reply leaves no tonnage and
                // no draft, and groups are not loaded.
                @Suppress("UNCHECKED_CAST")
                val saved = (it.data as? List<DraftsDTO>)?.firstOrNull() ?: return@subscribe
                // Rebuilds the tonnage from the draft, so the picker gets it back and picking the
                // same tonnage keeps this draft.
                tonnageFilter = FilterDTO().apply {
                    id = saved.categoryTonnageId
                    tonnage = saved.categoryTonnageName
                    machineName = saved.categoryMachineName
                    priceList = saved.machineAmount
                }
                applyDraftToView(saved)
                loadGroups()
            })
    }

    private fun onTonnagePicked(result: ActivityResult) {
        // A cancelled picker or an empty result list changes nothing.
        if (result.resultCode != Activity.RESULT_OK) return
        val picked = JsonUtils.fromJsonList(result.data?.getStringExtra("result"), FilterDTO::class.java)
            ?.firstOrNull() ?: return
        // Picking the tonnage already in use keeps the current draft; with no draft yet, the same
        // tonnage still creates one.
        if (tonnageFilter?.id == picked.id && draft != null) return
        tonnageFilter = picked
        // A new tonnage starts a new draft: the machine at its list price, no options yet.
        val newDraft = DraftsDTO().apply {
            categoryTonnageId = picked.id
            categoryTonnageName = picked.tonnage
            categoryMachineName = picked.machineName
            machineType = picked.machineType
            machineQty = 1
            lines = arrayListOf()
        }
        // Only a create result that passes DraftsCreateHandler goes on to the filter-pick call
        // with true.
        addDisposable(presenter.observeClearPlus()
            .flatMap { presenter.observeCreateDrafts(newDraft) }
            .filter(DraftsCreateHandler(this))
            .map { true }
            .flatMap { FilterPickPresenterCall(this)(it) }
            .doOnSubscribe(LoadingHandler(this))
            .doFinally { hideLoading() }
            .subscribe(PickListHandler(this)))
    }

    private fun loadGroups() {
        addDisposable(Observable.just(tonnageFilter != null)
            .flatMap { FilterPickPresenterCall(this)(it) }
            .subscribe(PickListHandler(this)))
    }

    /** Shows [data] as the draft: tonnage, machine price, option count and total. */
    fun applyDraftToView(data: DraftsDTO) {
        draft = data
        // draft is stored even without a view, so later edits still see it.
        val root = view ?: return
        root.findViewById<TextView>(R.id.tonnage_tv).text =
            listOfNotNull(data.categoryMachineName, data.categoryTonnageName).joinToString(" ")
        root.findViewById<TextView>(R.id.machine_price_tv).text =
            "整机价：${AppUtils.formatPrice(data.machineAmount, true, true)}"
        val lines = data.lines ?: emptyList()
        root.findViewById<TextView>(R.id.option_count_tv).text = "已选配置 ${lines.size} 项"
        // Total is the machine price plus each line's optionAmount, with nulls as zero; e.g.
        // 100000 with lines of 2000 and 1500 gives 103500, which is written back to totalAmount.
        var total = data.machineAmount ?: BigDecimal.ZERO
        lines.forEach { total = total.add(it.optionAmount ?: BigDecimal.ZERO) }
        data.totalAmount = total
        root.findViewById<TextView>(R.id.total_amount_tv).setFontText(true, AppUtils.formatPrice(total, true, true))
    }

    private fun onGroupClicked(item: FilterDTO) {
        // A parent only shows or hides its children; it never becomes the selected group.
        if (item.localIsParent) {
            item.localExpanded = !item.localExpanded
            showGroups()
            return
        }
        // Selection is single across both levels, so every parent and child is cleared first.
        groups.forEach { it.isSelect = false; it.localChildren.forEach { c -> c.isSelect = false } }
        item.isSelect = true
        selectedGroup = item
        groupAdapter.notifyDataSetChanged()
        showLoading()
        presenter.loadProductOptions(item.id)
    }

    private fun showGroups() {
        // Each parent is followed by its children only while expanded; e.g. parents A (expanded,
        // children a1 and a2) and B give A, a1, a2, B.
        val shown = mutableListOf<FilterDTO>()
        groups.forEach { parent ->
            shown.add(parent)
            if (parent.localExpanded) shown.addAll(parent.localChildren)
        }
        groupAdapter.setList(shown)
    }

    /** Adds [delta] of [product] to the draft's lines and saves the draft. */
    private fun changeQty(product: ProductItemDTO, delta: Int) {
        val current = draft ?: run {
            AppFacade.showCenteredMessage(activity, "请先选择机型吨位")
            return
        }
        val lines = current.lines ?: arrayListOf<DraftsDTO.LinesDTO>().also { current.lines = it }
        val line = lines.firstOrNull(ProductItemMatch(product))
        // New quantity is the line's quantity (0 for a new line) plus delta; e.g. 1 minus 1 is 0
        // and removes the line, while minus on a missing line changes nothing but still saves.
        val qty = (line?.optionQty ?: 0) + delta
        if (qty <= 0) {
            if (line != null) lines.remove(line)
        } else {
            val target = line ?: DraftsDTO.LinesDTO().also {
                it.optionId = product.id
                it.optionName = product.optionName
                it.optionGroup = selectedGroup?.groupName ?: product.optionGroup
                it.model = product.model
                it.optionUnitPrice = product.price
                lines.add(it)
            }
            target.optionQty = qty
            // Amount is unit price times quantity, e.g. 1200 × 3 = 3600; a null price counts as
            // zero.
            target.optionAmount = (target.optionUnitPrice ?: BigDecimal.ZERO).multiply(BigDecimal(qty))
        }
        saveDraft(current)
    }

    private fun saveDraft(current: DraftsDTO) {
        // optionList is set to the same list as lines before each save, as it is before the dialog
        // opens.
        current.optionList = current.lines
        addDisposable(presenter.observeEditDrafts(current)
            .doOnSubscribe(LoadingHandler(this))
            .doFinally { hideLoading() }
            .subscribe {
                // View and total refresh only after a successful save; on failure the edits stay
                // in the draft's lines but are not shown.
                if (it.tag == "edit-success") applyDraftToView(current)
                else AppFacade.showCenteredMessage(activity, "保存失败")
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSurroundClick(message: SurroundParam) {
        // Ignores a message for another draft or for an option not in its lines; a null qty keeps
        // the old quantity but still recomputes the amount and saves.
        val current = draft ?: return
        if (current.id != message.id) return
        val line = current.lines?.firstOrNull { it.optionId == message.optionId } ?: return
        line.optionQty = message.qty ?: line.optionQty
        line.optionAmount = (line.optionUnitPrice ?: BigDecimal.ZERO).multiply(BigDecimal(line.optionQty))
        optionDialog?.dismiss()
        saveDraft(current)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLineRemove(message: LineRemoveParam) {
        val current = draft ?: return
        // Only a message with option 0 for this draft removes lines, and every line with that
        // optionId goes.
        if (current.id != message.parentId || message.option != 0) return
        current.lines?.removeAll { it.optionId == message.optionId }
        optionDialog?.dismiss()
        saveDraft(current)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Passes the current tonnage as a one-item JSON list, or null when none is set; the
            // result comes back through onTonnagePicked.
            R.id.tonnage_tv -> QuotationFilterActivity.start(activity, 2, type, -1,
                tonnageFilter?.let { JsonUtils.toJson(listOf(it)) }, null, tonnageLauncher)
            R.id.option_count_tv -> draft?.let {
                it.optionList = it.lines
                optionDialog = OptionProductDialog(activity, it).apply { show() }
            }
            R.id.cart_btn -> openCart()
            R.id.confirm_btn -> submit()
        }
    }

    private fun openCart() {
        FragmentContainerActivity.start(activity, ShoppingCartFragment::class.java.name,
            Bundle().apply { putInt("type", type) }, cartLauncher)
    }

    private fun submit() {
        val current = draft
        if (current == null || current.lines.isNullOrEmpty()) {
            AppFacade.showCenteredMessage(activity, "请先选择配置")
            return
        }
        val merge = mergeId
        if (merge != null) {
            // The reply comes back to onSuccess as "append-sub-order-success", which finishes the
            // activity.
            presenter.appendSubOrder(AppendSubOrderParam(merge, current))
            return
        }
        // The whole draft goes to the cart as one JSON string in cartLine; success opens the cart,
        // failure shows the reply's payload or a default message.
        addDisposable(presenter.observeAddToCart(AddToCartParam().apply { cartLine = JsonUtils.toJson(current) })
            .doOnSubscribe(LoadingHandler(this))
            .doFinally { hideLoading() }
            .subscribe {
                if (it.tag == "payment-result-success") openCart()
                else AppFacade.showCenteredMessage(activity, it.payload?.toString() ?: "加入方案失败")
            })
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        val res = data as? ApiResponse<*> ?: return
        when (res.tag) {
            "pick-list-success" -> {
                @Suppress("UNCHECKED_CAST")
                val list = res.data as? List<FilterDTO> ?: emptyList()
                // Only parents are kept, with children reached through localChildren; the selected
                // group is found again among the children, and is null when none is marked.
                groups.clear()
                groups.addAll(list.filter { it.localIsParent })
                selectedGroup = groups.flatMap { it.localChildren }.firstOrNull { it.isSelect }
                showGroups()
            }
            "list-success" -> {
                @Suppress("UNCHECKED_CAST")
                productAdapter.setList(res.data as? List<ProductItemDTO> ?: emptyList())
            }
            "append-sub-order-success" -> {
                // A successful append ends with RESULT_OK, as a settled cart does.
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }
    }

    override fun onError(data: Any?) {
        super.onError(data)
        val res = data as? ApiResponse<*> ?: return
        AppFacade.showCenteredMessage(activity, res.message ?: "请求失败")
    }
}
