/*
 * Shows one draft of a quotation order as a four-row list and turns taps, EventBus messages and
 * child-screen results into QuotationPresenter calls. A draft arrives from the "data" argument or
 * from applyArguments and is wrapped in an ApiResponse tagged "list-success". It then goes through
 * onSuccess, the same handler that receives real page loads. onSuccess picks the draft whose id
 * equals draftId, looking in the first entry's subOrders before the top-level list, and groups its
 * lines by optionGroup. It stores the draft in currentDraft, which every click and event handler
 * reads. Most edits end by calling loadPage(1), which brings a new "list-success" response back
 * through onSuccess. A scroll listener moves and swaps two pinned header copies, topview1 and
 * topview2, over the list.
 */
package com.lk.produce.function.quotation.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.mvpcore.BaseMvpFragment
import com.lk.produce.R
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.core.FragmentContainerActivity
import com.lk.produce.function.quotation.MachineHistoryPriceActivity
import com.lk.produce.function.quotation.QuotationAddOptionActivity
import com.lk.produce.function.quotation.adapter.OrderListDetailAdapter
import com.lk.produce.function.quotation.entity.DeleteSubOrderParam
import com.lk.produce.function.quotation.entity.DiscountParam
import com.lk.produce.function.quotation.entity.DraftsDTO
import com.lk.produce.function.quotation.entity.LineRemoveParam
import com.lk.produce.function.quotation.entity.RefreshOrderEvent
import com.lk.produce.function.quotation.entity.SurroundParam
import com.lk.produce.function.quotation.presenter.QuotationPresenter
import com.lk.produce.widget.StateRecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import mvp.ApiResponse
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import io.reactivex.android.schedulers.AndroidSchedulers
import files.FileOpener
import org.greenrobot.eventbus.EventBus
import app.common2.JsonUtils
import app.common2.AppFacade
import app.common2.LoadingDialog
import app.common2.isAdapterEmpty
import app.common2.setSafeClickListener
import java.math.BigDecimal

class SubOrderDetailFragment : BaseMvpFragment<QuotationPresenter>() {
    var orderId: Int? = null
    var customerId: Int? = null
    /**
     * The draft on screen, replaced on every "list-success"; event handlers ignore messages whose
     * id does not match it, and click handling does nothing while it is null.
     */
    var currentDraft: DraftsDTO? = null
    lateinit var orderAdapter: OrderListDetailAdapter
    /**
     * Rows handed to the StateRecyclerView; onSuccess fills it with exactly four entries when a
     * draft is found.
     */
    val items = mutableListOf<DraftsDTO>()

    var pageNum = 1
    var pageSize = 20
    /**
     * Receives the response's total; injected responses set it to 1.
     */
    var totalPages = 0
    var type = 1
    /**
     * Id of the draft to show; -1 means none, so onSuccess matches nothing.
     */
    var draftId = -1


    /**
     * One launcher for every child screen; each RESULT_OK comes back through handleActivityResult
     * and reloads page one.
     */
    private val launcher: ActivityResultLauncher<Intent>
    /**
     * Stays true until initListeners runs, so results that arrive earlier do not trigger a reload.
     */
    private var firstLoad: Boolean = true

    /**
     * Registration happens at construction because registerForActivityResult must be called before
     * the fragment is created.
     */
    init {
        firstLoad = true;
        launcher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                handleActivityResult(result)
            }
    }

    override fun createPresenter(): QuotationPresenter {
        // Falls back to 1 when there are no arguments or no "type" key; the same value is kept for
        // later requests.
        type = arguments?.getInt("type", 1) ?: 1
        return QuotationPresenter(type)
    }

    override fun createView(inflater: LayoutInflater): View {
        // Is -1 when the key is missing and null when the fragment has no arguments.
        orderId = arguments?.getInt("id", -1);
        customerId = arguments?.getInt("customerId", -1);

        return inflater.inflate(R.layout.quotation_order_fragment, null)
    }

    fun reloadPageOne()
    {
        // Ignored before initListeners has run.
        if(firstLoad.not())
            loadPage(1);
    }

    fun loadPage(cur: Int) {

        // Only a page-one request shows the loading dialog.
        if (cur == 1) showLoading()
        requireView().findViewById<LinearLayout>(R.id.order_fragment_ll).requestFocus()
        // The request always asks for 30 rows and carries orderId and the fragment's type; the
        // response returns through onSuccess.
        getPresenter().loadOrderPage(CommonPageParam().apply {
            pageNum = cur
            pageSize = 30
            id = orderId
            type = this@SubOrderDetailFragment.type
        })

    }

    fun stopRefresh() {
        requireView().findViewById<StateRecyclerView>(R.id.refresh_lay).scrollToBottom()
    }

    override fun onError(error: Any?) {
        super.onError(error)
        // When nothing has been shown yet, the list is given an empty data set so it does not stay
        // in its previous state.
        if (orderAdapter.isAdapterEmpty()) {
            requireView().findViewById<StateRecyclerView>(R.id.refresh_lay)
                .setData(arrayListOf())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSurroundClick(message: SurroundParam) {
        // Events for other drafts are dropped; after the presenter's edit emits, page one reloads.
        if (currentDraft?.id != message.id) return
        getPresenter().observeEditSurround(message).doOnNext {
            loadPage(1)
        }.subscribe()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun removeLine(message: LineRemoveParam) {
        if (currentDraft?.id != message.parentId) return
        // Option 0 deletes the line on the server, using this fragment's type and orderId. Option
        // 1 opens the option editor on message.line, and a RESULT_OK reply reloads through the
        // launcher. Any other option does nothing.
        when (message.option) {
            0 -> {
                message.type = type
                message.id = orderId
                getPresenter().observeRemoveLine(message).doOnNext {
                    loadPage(1)
                }.subscribe()
            }
            1 -> {
                QuotationAddOptionActivity.Navigator.start(requireActivity(),type,currentDraft?.id,currentDraft?.categoryTonnageId,message.line,launcher)
            }
            else -> {}
        }
    }



    private fun handleActivityResult(result: ActivityResult) {
        // Cancelled or failed child screens leave the list unchanged.
        if (result.resultCode == Activity.RESULT_OK) {
            reloadPageOne()
        }
    }

    override fun initListeners() {
        super.initListeners()
        // Cleared first so that later child-screen results can reload.
        firstLoad = false

        // An unparsable or missing "data" argument gives null, which is reported as "list-fail"
        // and leaves the list empty.
        val subOrder = JsonUtils.fromJson(arguments?.getString("data"), DraftsDTO::class.java)
        draftId = subOrder?.id ?: -1;
        if(subOrder!=null)
        {
            onSuccess(ApiResponse("list-success").apply {
                result = mutableListOf(subOrder)
                total = 1
            })
        }else{
            onError(ApiResponse("list-fail"));
        }
    }

    /**
     * Follows the same path as initListeners but takes the draft directly and reads the ids from
     * args; firstLoad is left unchanged.
     */
    fun applyArguments(draft: DraftsDTO?, args: Bundle?) {

        orderId = args?.getInt("id", -1);
        customerId = args?.getInt("customerId", -1);

        draftId = draft?.id ?: -1;
        if(draft!=null)
        {
            onSuccess(ApiResponse("list-success").apply {
                result = mutableListOf(draft)
                total = 1
            })
        }else{
            onError(ApiResponse("list-fail"));
        }
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) when (data.tag) {
            "list-success" -> {
                // A page-one response replaces the rows instead of appending to them.
                if (pageNum == 1) {
                    items.clear()
                }
                totalPages = data.total
                var drafts = (data.result as MutableList<DraftsDTO>)
                //有子方案时在子方案中查找
                var matchingSubOrders = drafts.getOrNull(0)?.subOrders?.takeIf { it.isNullOrEmpty().not() }?.let {
                    // When the first entry has sub-orders, later matching uses only those. For
                    // example, with draftId 7 and sub-order ids [5, 7], matchingSubOrders is [the
                    // id-7 entry] and that entry becomes current.
                    drafts = it
                    drafts.filter {it.id == draftId }
                }
                var current = matchingSubOrders?.filter { it.id == draftId }?.takeIf { it.isEmpty().not() }
                    ?.let { it.getOrNull(0) }
                // This falls back to the first drafts entry whose id equals draftId. If draftId is -1
                // or nothing matches, currentDraft becomes null, no rows are added and the list is
                // shown empty.
                current = current ?: drafts.filter {it.id == draftId }.takeIf { it.isEmpty().not() }
                    ?.let { it.getOrNull(0) }
                currentDraft = current
                // The groups are rebuilt from scratch on each load, so repeated reloads do not add
                // the same lines twice.
                currentDraft?.groupDTOS = mutableListOf()
                currentDraft?.lines?.forEach { line ->
                    var group =
                        currentDraft?.groupDTOS?.filter { it.title == line.optionGroup }
                            ?.getOrNull(0)
                    if (group == null) {
                        // A new group is added to the list before its title is set; the title is
                        // written on every pass with the same value.
                        group = DraftsDTO.GroupDTO()
                        group.let {
                            currentDraft?.groupDTOS?.add(it)
                        }
                    }
                    group?.let {
                        it.title = line.optionGroup
                        if (it.datas == null) it.datas = mutableListOf()
                        it.datas!!.add(line)
                    }
                }
                currentDraft?.let {
                    // The draft row is marked with adapterType 1 and placed between three marker
                    // rows built from 0, 2 and 3. The scroll listener looks for view type 1
                    // followed by 2, and 2 followed by 3.
                    it.adapterType = 1
                    items.add(DraftsDTO(0))
                    items.add(it)
                    items.add(DraftsDTO(2))
                    items.add(DraftsDTO(3))
                    // The adapter also keeps a direct reference to the draft.
                    orderAdapter.draftsDTO = it
                }
                val deleteButton = requireView().findViewById<Button>(R.id.delete_order_btn)
                // The delete button is hidden when the shown draft is the order itself, that is,
                // when its id equals orderId.
                deleteButton.visibility = if ( currentDraft?.id == orderId ) View.GONE else View.VISIBLE
                requireView().findViewById<StateRecyclerView>(R.id.refresh_lay).setData(items)

            }
            "remove-line-success" -> {
                val message = data.result as LineRemoveParam
                val optionId = message.optionId
            }
            "contract-pdf-success" -> {
                // A result that is not a String ends handling without opening anything; otherwise
                // the file opens titled with the draft's order number.
                val path = data.result as? String ?: return
                FileOpener.openFile(requireActivity(), path, title = currentDraft?.orderNo)
            }
            "delete-sub-order-success" ->{
                // Posts the result only when it is an Int; otherwise the event carries null.
                EventBus.getDefault().post(RefreshOrderEvent(data.result as? Int))
            }
            else -> {}
        }


    }

    override fun isEventBusEnabled(): Boolean = true

    private fun onHeaderClick(v: View) {
        // Pinned-header taps are routed through the adapter's child-click listener at position 0.
        // Row 0 is a DraftsDTO, so the tap passes the listener's type check and is handled like a
        // tap inside the list.
        orderAdapter.getOnItemChildClickListener()
            ?.onItemChildClick(orderAdapter, v, 0)
    }

    private fun onSaveCustomClick(v: View) {
        orderAdapter.getOnItemChildClickListener()
            ?.onItemChildClick(orderAdapter, v, 0)
    }

    override fun initView(rootView: View) {
        loadingDialog = LoadingDialog(requireActivity())
        orderAdapter = OrderListDetailAdapter(this,orderId)
        // Only these ids get click callbacks from rows inside the list; the header buttons reach
        // the same listener through onHeaderClick and onSaveCustomClick.
        orderAdapter.addChildClickViewIds(R.id.machine_minus_tv, R.id.machine_add_tv, R.id.edit_transport_et, R.id.rb_discount_custom, R.id.rb_related_price)
        orderAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = adapter.getItemOrNull(position)
                if (item !is DraftsDTO) return

                val draft = currentDraft ?: return
                // Deletion asks for confirmation first; the presenter's success reply arrives in
                // onSuccess as "delete-sub-order-success".
                if(view.id == R.id.delete_sub_order_tv)
                {
                    AlertDialog.Builder(requireActivity())
                        .setMessage(getString(R.string.delete_quot_message))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.confirm) { _, _ ->
                            getPresenter().deleteSubOrder(DeleteSubOrderParam(draft.id,orderId))
                        }.create().show()
                }
                else if (view.id == R.id.save_custom_btn) {
                    // The customer block's typed fields are copied into the draft first.
                    if (orderAdapter.customInfoFragment.view != null) orderAdapter.customInfoFragment.collectDraft()
                    // optionList is set to mirror lines before every save.
                    draft.optionList = draft.lines
                    // The JSON round trip makes a separate object, so giving it the order's id
                    // does not change the draft shown. The draft's contents are saved under
                    // orderId.
                    val draftCopy =
                        JsonUtils.fromJson(JsonUtils.toJson(draft), DraftsDTO::class.java)
                    draftCopy.id = orderId
                    // map is used only for its side effect: on "edit-order-success" it shows a
                    // centered message and posts RefreshOrderEvent("1"). The loading dialog covers
                    // the whole request.
                    getPresenter().observeEditOrder(draftCopy).map {
                        if (it.tag == "edit-order-success") {
                            AppFacade.showCenteredMessage(requireActivity(), "保存成功")
                            EventBus.getDefault().post(RefreshOrderEvent("1"))
                        }
                    }.doOnSubscribe { showLoading() }.doFinally {
                        hideLoading()
                    }.subscribe()
                    return
                }
                else if (view.id == R.id.machine_price_query_item_iv) {
                    // A missing machine or tonnage name is passed as an empty string.
                    MachineHistoryPriceActivity.Starter.launch(
                        requireActivity(),
                        currentDraft?.categoryMachineName ?: "",
                        currentDraft?.categoryTonnageName ?: ""
                    )
                }
                else if (view.id == R.id.create_order_item_add_iv) {
                    QuotationAddOptionActivity.Navigator.start(requireActivity(),type,currentDraft?.id,currentDraft?.categoryTonnageId,null,launcher);
                } else if (view.id == R.id.create_order_item_download_tv) {
                    // The two download buttons differ only in the extra argument 1; the file path
                    // comes back as "contract-pdf-success".
                    getPresenter().downloadContract(draft.id,1)
                } else if (view.id == R.id.create_order_item_download_tv_1) {
                    getPresenter().downloadContract(draft.id)
                } else if (view.id == R.id.creat_new_sub_order_btn) {//创建新的方案
                    // A new draft is created only if the clear step emits true; false ends the
                    // chain empty, so no screen opens.
                    getPresenter().observeClearPlus().flatMap {
                        if (it) {
                            getPresenter().observeCreateDrafts(draft)
                        } else Observable.empty()
                    }.observeOn(AndroidSchedulers.mainThread()).doOnNext {
                        if (it.tag == "create-drafts-success") {
                            val bundle = Bundle().apply {
                                putInt("orderId", draft.id!!)
                                putInt("type", draft.type!!)
                                // mergeId is sent as text and is null when orderId is null.
                                putString("mergeId", orderId?.toString())
                                putString("saveDraft", "false")
                            }
                            // Opened through the launcher, so returning with RESULT_OK reloads
                            // page one.
                            FragmentContainerActivity.start(
                                requireActivity(),
                                ProductFragment::class.java.name,
                                bundle,
                                launcher
                            );
                        }
                    }.doOnSubscribe {
                        showLoading()
                    }.doFinally {
                        hideLoading()
                    }.subscribe()
                    return
                } else if (view.id == R.id.machine_minus_tv || view.id == R.id.machine_add_tv) {

                    if (view.id == R.id.machine_minus_tv) {
                        // Quantity cannot reach zero. At 1, minus disables the button and sends
                        // nothing; at 3 it sends 2.
                        if(draft.machineQty -1 <= 0 )
                        { view.isEnabled = false
                            return
                        }else view.isEnabled = true
                    }
                    val param = DiscountParam().apply {
                        id = draft.id
                        machineQty = if (view.id == R.id.machine_add_tv) draft.machineQty + 1 else draft.machineQty - 1
                    }
                    // Reloads after the discount edit emits.
                    getPresenter().observeEditDiscount(param).doOnNext {
                        loadPage(1)
                    }.subscribe()
                    return

                } else if (view.id == R.id.edit_transport_et) {
                    // Nulls count as zero, and compareTo ignores scale, so 5.0 and 5.00 count as
                    // unchanged.
                    var transportUnchanged = (draft.tempTransportPrice?:BigDecimal.ZERO).compareTo(draft.transportPrice?:BigDecimal.ZERO) == 0
                    var softwareUnchanged = (draft.tempSoftwarePrice?:BigDecimal.ZERO).compareTo(draft.softwarePrice?:BigDecimal.ZERO) == 0
                    // When neither price changed, the server save is skipped and a success
                    // response is faked so the discount step still runs.
                    val ob =
                        if (transportUnchanged && softwareUnchanged) Observable.just(
                            ApiResponse("edit-order-success")
                        )
                        else {
                            draft.optionList = draft.lines
                            getPresenter().observeEditOrder(
                                draft
                            )
                        }


                    // After a successful save, a discount edit is sent only if the typed rate
                    // differs from the saved one. The chain emits true or false, and only true
                    // reloads page one.
                    ob.flatMap {
                        if (it.tag == "edit-order-success"){
                            if ((draft.tempDiscountRate?: BigDecimal.ZERO)
                                    .compareTo(draft.discountRate)!=0){
                                DiscountParam().apply {
                                    id = draft.id
                                    discountRate = draft.tempDiscountRate?.toString()
                                    discountAmount = draft.tempDiscountAmount
                                }.let {
                                    getPresenter().observeEditDiscount(it)
                                }
                            }else Observable.just(true)
                        }else Observable.just(false)
                    }.doOnNext {
                        if(it){
                            loadPage(1)
                        }
                    }.subscribe()
                    return
                } else if (view.id == R.id.rb_discount_custom || view.id == R.id.rb_related_price) {
                    // Switching either radio button saves the whole draft and then reloads.
                    draft.optionList = draft.lines
                    getPresenter().observeEditOrder(
                        draft
                    ).doOnNext {
                        loadPage(1)
                    }.subscribe()
                    return
                }
            }
        })

        // These ids are copies in the pinned topview1 header; each one forwards its tap through
        // onHeaderClick.
        var headerButtonIds = intArrayOf(
            R.id.delete_sub_order_tv,
            R.id.creat_new_sub_order_btn,
            R.id.create_order_item_add_iv,
            R.id.machine_price_query_item_iv,
            R.id.create_order_item_download_tv,
            R.id.create_order_item_download_tv_1
        );
        for (buttonId in headerButtonIds) {
            requireView().findViewById<View>(R.id.topview1).findViewById<View>(buttonId)
                .setSafeClickListener { onHeaderClick(it) }
        }
        // The save button is in the second pinned header, topview2.
        requireView().findViewById<View>(R.id.topview2).findViewById<View>(R.id.save_custom_btn)
            .setSafeClickListener { onSaveCustomClick(it) }
        requireView().findViewById<StateRecyclerView>(R.id.refresh_lay)
            .setAdapterWithDecoration(orderAdapter, null)
        // The cast assumes the list uses a LinearLayoutManager; the scroll listener needs it to
        // find the first visible position.
        val linearLayoutManager =
            requireView().findViewById<StateRecyclerView>(R.id.refresh_lay).recyclerView.layoutManager as LinearLayoutManager

        // Keeps one pinned header visible and slides it up as the next section's row pushes into
        // it.
        requireView().findViewById<StateRecyclerView>(R.id.refresh_lay).recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                //获取第一个可见的view的位置
                val firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition()
                // -1 means no rows are laid out.
                if (firstVisiblePosition == -1) return
                // getChildAt(1) gives null when only one row is attached; the resulting exception
                // is caught here.
                try {
                    //获得第一个和第二个可见的view，第二个可见的view就是实现效果的关键。
                    val firstView = recyclerView.getChildAt(0)
                    val secondView = recyclerView.getChildAt(1)
                    val topview1 = requireView().findViewById<View>(R.id.topview1)
                    val topview2 = requireView().findViewById<View>(R.id.topview2)
                    if (orderAdapter.getItemViewType(firstVisiblePosition) === 1 && orderAdapter.getItemViewType(
                            firstVisiblePosition + 1
                        ) === 2
                    ) {
                        // The header moves up by the overlap. With a header 120 px high and the
                        // second row's top at 80, translationY becomes -40.
                        if (secondView.top <= topview1.height) {
                            topview1.translationY = 1.0f * (secondView.top - topview1.height)
                        } else {
                            topview1.translationY = 0f
                        }
                    } else if (orderAdapter.getItemViewType(firstVisiblePosition) === 2 && orderAdapter.getItemViewType(
                            firstVisiblePosition + 1
                        ) === 3
                    ) {
                        //第一个可见view类型为2且下一个为3时，topview2随第二个view上移
                        if (secondView.top <= topview2.height) {
                            topview2.translationY = 1.0f * (secondView.top - topview2.height)
                        } else {
                            topview2.translationY = 0f
                        }
                    }
                    // View type 2 or later shows topview2; type 1 or lower shows topview1.
                    if (orderAdapter.getItemViewType(firstVisiblePosition) >= 2) {
                        //第一个可见view已经是第二组或以后的数据，显示topview2
                        topview2.visibility = View.VISIBLE
                        topview1.visibility = View.GONE
                    } else if (orderAdapter.getItemViewType(firstVisiblePosition) <= 1) {
                        topview1.visibility = View.VISIBLE
                        topview2.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
