/*
 * Shows and edits the customer and terms section of a quotation draft kept in `draft`. setDraft
 * stores a draft. Once initView has built the widgets and set viewReady, bindDraft copies the
 * draft's fields into them, and collectDraft later reads the widgets back into the same object and
 * returns it. The presenter delivers QuotationConfig, customer contacts and an address book
 * asynchronously. Config-driven dropdowns are rebuilt by setupDropdowns whenever the config or a
 * draft arrives, and onSuccess routes contact and address-book results by their tag. A
 * customer-search activity returns its choice through `launcher`, while OptionPickerDialog and
 * DatePickerHelper drive the pay type, delivery type, salesperson and order date choices.
 */
package com.lk.produce.function.quotation.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common2.AppFacade
import app.common2.JsonUtils
import app.common2.LoadingDialog
import app.common2.ViewBindings
import app.picker.DatePickerHelper
import app.picker.OptionPickerDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpFragment
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter2
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.quotation.QueryCustomActivity
import com.lk.produce.function.quotation.adapter.AgreementAdapter
import com.lk.produce.function.quotation.entity.AddressBookDTO
import com.lk.produce.function.quotation.entity.AgreentDTO
import com.lk.produce.function.quotation.entity.CloseCustomEvent
import com.lk.produce.function.quotation.entity.CustomerInfoDTO
import com.lk.produce.function.quotation.entity.DraftsDTO
import com.lk.produce.function.quotation.entity.QuotationConfig
import com.lk.produce.function.quotation.presenter.QuotationPresenter
import java.util.Calendar
import java.util.Date
import java.text.SimpleDateFormat
import org.greenrobot.eventbus.EventBus
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import mvp.ApiResponse

/**
 * Implements View.OnClickListener so that onClick can serve every view bound with `this` and
 * branch on the view id.
 */
class CustomInfoFragment : BaseMvpFragment<QuotationPresenter>(), View.OnClickListener {


    /**
     * Null until the presenter's loadConfig callback delivers a QuotationConfig. Every read goes
     * through ?., so the config-driven lists stay empty and pay type falls back to its number
     * until then.
     */
    private var quotationConfig: QuotationConfig? = null


    private var draftIndex: Int? = null
    /**
     * Backs the contact-person dropdown over contactNames. onSuccess replaces it with a new
     * adapter each time contacts load.
     */
    private lateinit var arrayAdapter: ArrayAdapter<String>
    private lateinit var payRemarkAdapter: ArrayAdapter<String>
    private lateinit var payRemarkSaleAdapter: ArrayAdapter<String>
    /**
     * Adapter over `agreements`, carrying a footer view that appends a blank row when tapped.
     */
    private lateinit var agreementAdapter: AgreementAdapter
    /**
     * Stays null until the address book has loaded and matched the draft's salesperson by name, or
     * until one is picked. onClick uses null to decide whether the address book must be loaded
     * first.
     */
    private var selectedAddressBook: AddressBookDTO? = null
    private lateinit var deliveryMethodAdapter: ArrayAdapter<String>
    /**
     * Holds id 1 or 2 from the fixed two-entry list, or null. It picks which config list feeds the
     * delivery method dropdown, and while it is null, touches on that field are blocked.
     */
    private var deliveryType: CommonFilter2? = null

    /**
     * True from the end of initView until onDestroyView. setDraft and the config callback check it
     * so they do not touch widgets that do not exist.
     */
    private var viewReady = false
    /**
     * Records a showCustomTitle call made before the view exists, so that initView can show the
     * title views afterwards.
     */
    private var titleVisible = false
    /**
     * The single draft object that is both bound to the widgets and filled by collectDraft.
     * Callers get this same instance back.
     */
    private var draft: DraftsDTO = DraftsDTO()

    /**
     * Parses the order date text. The pattern has the same year-month-day layout that the date
     * picker callback writes into order_time_tv.
     */
    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    /**
     * contacts and contactNames are rebuilt together in onSuccess, so names line up with their
     * contacts. collectDraft matches typed names against contacts.
     */
    private val contacts = mutableListOf<CustomerInfoDTO.CustomerContactsDTO>()
    private val contactNames = mutableListOf<String>()
    /**
     * Backing list for agreementAdapter, seeded in initView with four default agreement lines.
     */
    private val agreements = mutableListOf<AgreentDTO>()
    private val addressBooks = mutableListOf<AddressBookDTO>()
    /**
     * Rebuilt in bindDraft with the same two entries as the delivery-type picker. It is used only
     * to turn draft.deliveryType back into a CommonFilter2.
     */
    private var deliveryTypes = mutableListOf<CommonFilter2>()

    /**
     * Requests the config once. If the view already exists, the callback rebuilds the dropdowns at
     * once. Otherwise bindDraft calls setupDropdowns when initView runs. A data value that is not
     * a QuotationConfig leaves the field null.
     */
    override fun initListeners() {
        super.initListeners()
        presenter.loadConfig {
            quotationConfig=it.data as? QuotationConfig
            if( viewReady){
                setupDropdowns()

            }
        }
    }


    /**
     * Works before or after the view exists. The flag lets initView repeat the visibility change,
     * and the view?. calls do nothing while there is no view.
     */
    fun showCustomTitle() {
        titleVisible = true
        view?.findViewById<LinearLayout?>(R.id.custom_title_ll)?.visibility = View.VISIBLE
        view?.findViewById<ImageView?>(R.id.close_customer_iv)?.visibility = View.VISIBLE
    }

    /**
     * Copies every draft field into its widget and wires the dropdowns to open on tap or focus. It
     * calls setupDropdowns and starts the contact load for the draft's customer. requireView means
     * it must run only while a view exists, which is why initView and a ready setDraft are its
     * callers. Focus listeners are reassigned on each call, replacing the previous ones.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun bindDraft() {
        requireView().findViewById<TextView>(R.id.saler_tv).text = draft.areaSaleName
        ViewBindings.bindClick(requireView().findViewById<TextView>(R.id.saler_tv), this)
        requireView().findViewById<TextView>(R.id.salar_phone_tv).text = draft.areaSalePhone
        requireView().findViewById<TextView>(R.id.salar_email_tv).text = draft.areaSaleEmail
        // When draft.canEditCustom is false, both the customer row and its text are disabled, so
        // the customer-search activity cannot be opened and the customer stays fixed.
        requireView().findViewById<LinearLayout>(R.id.select_custom_ll).isEnabled =
            draft.canEditCustom
        requireView().findViewById<TextView>(R.id.customer_tv).isEnabled = draft.canEditCustom
        requireView().findViewById<TextView>(R.id.customer_tv).text = draft.customerName
        // A tap opens the contact list unless it is already showing. The focus listener below does
        // the same when focus arrives, so the list appears either way.
        ViewBindings.bindClick(requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.contacts_person_tv)) {
            if (!requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.contacts_person_tv).isPopupShowing) requireView().findViewById<AppCompatAutoCompleteTextView>(
                R.id.contacts_person_tv
            ).showDropDown()
        }
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.contacts_person_tv)
            .onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) if (!requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.contacts_person_tv).isPopupShowing) requireView().findViewById<AppCompatAutoCompleteTextView>(
                R.id.contacts_person_tv
            ).showDropDown()
        }
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.contacts_person_tv)
            .setText(draft.contactName)
        requireView().findViewById<EditText>(R.id.contact_position_tv).setText(draft.userPost)
        requireView().findViewById<EditText>(R.id.quotation_person_edt).setText(draft.orderUser)
        requireView().findViewById<EditText>(R.id.tel_phone_tv).setText(draft.userPhone)
        requireView().findViewById<TextView>(R.id.order_time_tv).text = draft.orderDate

        // Sets the pay type label from draft.payType and rebuilds the remark adapters, using
        // whatever config has arrived so far.
        setupDropdowns()
        requireView().findViewById<EditText>(R.id.transform_method_eft)
            .setText(draft.transportMode)
        requireView().findViewById<EditText>(R.id.transform_method_sale_contract_eft)
            .setText(draft.orderTransportMode)
        requireView().findViewById<EditText>(R.id.yueding_contract_eft)
            .setText(draft.orderOtherMatter)
        requireView().findViewById<EditText>(R.id.delivery_date_edt).setText(draft.deliveryDate)
        requireView().findViewById<EditText>(R.id.payment_date_edt).setText(draft.paymentDate)
        // Contacts belong to a customer, so they are loaded only when the draft names one. The
        // result comes back through onSuccess under the tag customer-info-success.
        if (draft.customerId != null) {
            presenter.loadCustomerContacts(draft.customerId)
        }
        // When parsing otherMatter yields null, the let block is skipped and the agreement list is
        // left as it is.
        JsonUtils.fromJsonList(draft.otherMatter, AgreentDTO::class.java)?.let {
            agreementAdapter.setList(it)
        }
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.pay_remark_edt)
            .setText(draft.payRemark)
        ViewBindings.bindClick(requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.pay_remark_edt)) {
            if (!requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.pay_remark_edt).isPopupShowing) requireView().findViewById<AppCompatAutoCompleteTextView>(
                R.id.pay_remark_edt
            ).showDropDown()
        }
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.pay_remark_edt)
            .onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) if (!requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.pay_remark_edt).isPopupShowing) requireView().findViewById<AppCompatAutoCompleteTextView>(
                R.id.pay_remark_edt
            ).showDropDown()
        }
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.pay_remark_sale_edt)
            .setText(draft.orderPayRemark)
        ViewBindings.bindClick(requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.pay_remark_sale_edt)) {
            if (!requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.pay_remark_sale_edt).isPopupShowing) requireView().findViewById<AppCompatAutoCompleteTextView>(
                R.id.pay_remark_sale_edt
            ).showDropDown()
        }
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.pay_remark_sale_edt)
            .onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) if (!requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.pay_remark_sale_edt).isPopupShowing) requireView().findViewById<AppCompatAutoCompleteTextView>(
                R.id.pay_remark_sale_edt
            ).showDropDown()
        }
        requireView().findViewById<EditText>(R.id.sign_address_edt).setText(draft.signPlace)
        // Fills a default sign place only when the draft had none and LoginHelper.getCompanyId()
        // returns 3. A stored sign place is never overwritten.
        if (requireView().findViewById<EditText>(R.id.sign_address_edt).text.toString().length == 0 && LoginHelper.getCompanyId() == 3) {
            requireView().findViewById<EditText>(R.id.sign_address_edt).setText("北仑")
        }
        requireView().findViewById<EditText>(R.id.sale_order_edt).setText(draft.salesOrderNo)

        // Clearing first keeps the list at two entries across repeated binds. A draft deliveryType
        // that is null, or is neither 1 nor 2, matches nothing, so deliveryType becomes null and
        // the label shows no text.
        deliveryTypes.clear()
        deliveryTypes.add(CommonFilter2(1, "出口"))
        deliveryTypes.add(CommonFilter2(2, "内销"))
        deliveryType = deliveryTypes.filter { it.id == draft.deliveryType }.getOrNull(0)
        requireView().findViewById<TextView>(R.id.delivery_type_tv)
            .setText(deliveryType?.provideText())
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.delivery_method_content_tv)
            .setText(draft.deliveryMode)
        // While no delivery type is chosen, ACTION_DOWN is consumed: focus moves to delivery_ll, a
        // prompt asks the user to choose the delivery type first, and returning true keeps the
        // field from taking the touch.
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.delivery_method_content_tv)
            .setOnTouchListener(object : View.OnTouchListener { // onTouch回调
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_DOWN && deliveryType == null) {
                        requireView().findViewById<LinearLayout>(R.id.delivery_ll)?.requestFocus();
                        AppFacade.showCenteredMessage(activity, "请先选择运送方式")
                        return true;
                    }
                    return false;
                }
            })
        ViewBindings.bindClick(requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.delivery_method_content_tv)) {
            if (!requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.delivery_method_content_tv).isPopupShowing) requireView().findViewById<AppCompatAutoCompleteTextView>(
                R.id.delivery_method_content_tv
            ).showDropDown()
        }
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.delivery_method_content_tv)
            .onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) if (!requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.delivery_method_content_tv).isPopupShowing) requireView().findViewById<AppCompatAutoCompleteTextView>(
                R.id.delivery_method_content_tv
            ).showDropDown()
        }
    }

    override fun createPresenter(): QuotationPresenter {
        return QuotationPresenter()
    }

    /**
     * Inflates with no parent, so the layout is not attached here and the base fragment receives
     * the bare root view.
     */
    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.quotation_customer_info, null)
    }

    /**
     * Order matters here. agreementAdapter must exist before bindDraft calls setList on it, and
     * viewReady is set just before binding so that later config callbacks and setDraft calls know
     * the widgets exist.
     */
    override fun initView(view: View) {
        this.loadingDialog = LoadingDialog(activity)
        ViewBindings.bindClick(requireView().findViewById<LinearLayout>(R.id.select_custom_ll), this)
        ViewBindings.bindClick(requireView().findViewById<LinearLayout>(R.id.pay_type_ll), this)
        ViewBindings.bindClick(requireView().findViewById<RelativeLayout>(R.id.order_time_rl), this)
        ViewBindings.bindClick(requireView().findViewById<ImageView>(R.id.order_time_close_tv), this)
        ViewBindings.bindClick(requireView().findViewById<LinearLayout>(R.id.delivery_type_ll), this)
        ViewBindings.bindClick(requireView().findViewById<ImageView>(R.id.close_customer_iv), this)
        // Starts over the empty contactNames. The list fills once contacts load for a customer.
        arrayAdapter = ArrayAdapter(activity, R.layout.quotation_dropdown_item, contactNames)
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.contacts_person_tv)
            .setAdapter(arrayAdapter)
        agreementAdapter = AgreementAdapter(agreements)
        // These four defaults show for a new draft. bindDraft replaces them with setList whenever
        // draft.otherMatter parses to a list.
        agreements.add(AgreentDTO("机器按标准配置。"))
        agreements.add(AgreentDTO("供方负责机器的调试。"))
        agreements.add(AgreentDTO("机器保修一年（从机器出厂之日起算，易损件及需方人为故障不在保修范围）。"))
        agreements.add(AgreentDTO("本报价单有效期限为 30 天，本报价单未经签署无效。"))
        // Tapping a row's child view deletes that row.
        agreementAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Clicks at positions where getItemOrNull returns null are ignored.
                adapter.getItemOrNull(position) ?: return
                agreementAdapter.removeAt(position)
            }

        })
        // The footer appends a blank agreement row. After 200 ms it either asks a parent
        // SubOrderDetailFragment to stop refreshing or scrolls the scroll view down by
        // default_height_dimen pixels.
        val footView =
            LayoutInflater.from(activity).inflate(R.layout.quotation_custom_foot_iv, null, false)
        ViewBindings.bindClick(footView) {
            agreementAdapter.addData(AgreentDTO())
            requireView().findViewById<NestedScrollView>(R.id.custom_info_scroll_view).postDelayed({
                if (parentFragment is SubOrderDetailFragment) {
                    (parentFragment as SubOrderDetailFragment).stopRefresh()
                } else {
                    requireView().findViewById<NestedScrollView>(R.id.custom_info_scroll_view)
                        .scrollBy(
                            0,
                            activity.resources.getDimensionPixelSize(R.dimen.default_height_dimen)
                        )
                }
            }, 200)
        }
        requireView().findViewById<RecyclerView>(R.id.other_agreement_rv)
            .addItemDecoration(LinearItemDecoration(0, 3, 0, 0, false))
        requireView().findViewById<RecyclerView>(R.id.other_agreement_rv)
            .setLayoutManager(LinearLayoutManager(activity))
        requireView().findViewById<RecyclerView>(R.id.other_agreement_rv)
            .setAdapter(agreementAdapter)
        // With no item animator, adding and removing rows happens without animation.
        requireView().findViewById<RecyclerView>(R.id.other_agreement_rv).itemAnimator = null
        agreementAdapter.addFooterView(footView)
        viewReady = true
        bindDraft()
        // Applies a showCustomTitle call that arrived before the view existed.
        if (titleVisible) {
            requireView().findViewById<LinearLayout>(R.id.custom_title_ll).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.close_customer_iv).visibility = View.VISIBLE
        }
    }

    /**
     * Registered as a field initializer so the launcher exists before the fragment starts. The
     * result extra is a JSON list of CustomerInfoDTO, and only its first element is used. A
     * cancelled, empty or unparsable result leaves the draft unchanged.
     */
    private val launcher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val customer =
                    JsonUtils.fromJsonList(
                        result.data?.getStringExtra("result"),
                        CustomerInfoDTO::class.java
                    )
                        ?.getOrNull(0)
                if (customer != null) {
                    draft.customerId = customer.id
                    draft.customerName = customer.nameZh
                    requireView().findViewById<TextView>(R.id.customer_tv)?.text = customer.nameZh
                    // The old contact belonged to the previous customer, so it is cleared before
                    // that customer's contacts are reloaded.
                    draft.contactName = null
                    requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.contacts_person_tv)
                        .setText(null)
                    showLoading()
                    presenter.loadCustomerContacts(draft.customerId)
                }
            }
        }


    /**
     * Dispatches on the clicked view id. Each branch handles one of the rows bound with `this` in
     * initView or bindDraft.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.pay_type_ll) {
            // Flattens the values of every payType map into one option list, keeping the config's
            // order.
            var payTypeList = mutableListOf<String>()
            quotationConfig?.payType?.forEach {
                it.values.let {
                    payTypeList.addAll(it)
                }
            }
            OptionPickerDialog(
                activity,
                requireView().findViewById<TextView>(R.id.pay_type_tv).text.toString(),
                payTypeList,
            ) { position, item ->
                requireView().findViewById<TextView>(R.id.pay_type_tv).text = item.toString()
                // Maps the chosen label back to a number. It takes the first map whose first value
                // equals the label, then that map's first key, passed through toIntOrNull. For
                // example, choosing the label of a map keyed "2" stores 2, and a non-numeric key
                // stores null.
                draft.payType = if (!TextUtils.isEmpty(
                        requireView().findViewById<TextView>(R.id.pay_type_tv).text.toString()
                    ))quotationConfig?.payType?.filter {
                    it.values.isNotEmpty() &&it.values.first() ==
                            requireView().findViewById<TextView>(R.id.pay_type_tv).text.toString()
                }?.getOrNull(0)?.keys?.first().let {
                    if (it!=null)
                        it.toIntOrNull()
                    else null
                } else null
            }.show()
        } else if (v.id == R.id.order_time_rl) {
            // Empty or malformed text makes parse throw. The exception is caught, date stays null,
            // and the picker opens on the current date with an upper bound ten years from now.
            var date: Date? = null
            try {
                date =
                    dateFormat.parse(requireView().findViewById<TextView>(R.id.order_time_tv).text.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.YEAR, 10)
            DatePickerHelper(
                activity,
                0,
                date ?: Date(),
                calendar.time
            ) { year, month, dayOfMonth ->
                requireView().findViewById<TextView>(R.id.order_time_tv).text =
                    "${year}-${DatePickerHelper.pad(month)}-${DatePickerHelper.pad(dayOfMonth)}"
                draft.orderDate = requireView().findViewById<TextView>(R.id.order_time_tv).text.toString()
            }.show()
        } else if (v.id == R.id.order_time_close_tv) {
            // Only the text is cleared. draft.orderDate follows when collectDraft reads the text
            // back.
            requireView().findViewById<TextView>(R.id.order_time_tv).text = null
        } else if (v.id == R.id.select_custom_ll) {
            // Passes the current customer to the search activity as a one-element JSON list, or an
            // empty list when none is set. The chosen customer comes back through launcher.
            val customers = mutableListOf<CustomerInfoDTO>()
            if (draft.customerId != null) {
                val item = CustomerInfoDTO()
                item.id = draft.customerId
                item.nameZh = draft.customerName
                customers.add(item)
            }
            QueryCustomActivity.launch(activity, JsonUtils.toJson(customers), launcher)
        } else if (v.id == R.id.saler_tv) {
            // The first tap loads the address book. The callback feeds a successful result to
            // onSuccess, which fills addressBooks and matches the salesperson, and then opens the
            // picker. With any other tag, nothing opens. selectedAddressBook stays null when no
            // name matches, so the next tap loads again.
            if (this.selectedAddressBook == null) {
                presenter.loadAddressBook {
                    if (it.tag == "address-book-success") {
                        this.onSuccess(it)
                        openAddressBookPicker()
                    }
                }
            } else {
                openAddressBookPicker()
            }
        } else if (v.id == R.id.close_customer_iv) {
            // Posts a CloseCustomEvent on the default EventBus. Subscribers elsewhere decide what
            // closing means.
            EventBus.getDefault().post(CloseCustomEvent())
        } else if (v.id == R.id.delivery_type_ll) {
            /**
             * 1出口 2内销
             */
            var list = mutableListOf<CommonFilter2>()
            list.add(CommonFilter2(1, "出口"))
            list.add(CommonFilter2(2, "内销"))
            OptionPickerDialog(
                activity,
                requireView().findViewById<TextView>(R.id.delivery_type_tv).text.toString(),
                list
            ) { position, item ->
                (item as? CommonFilter2).let {
                    deliveryType = it
                }
                if (deliveryType != null) {
                    requireView().findViewById<TextView>(R.id.delivery_type_tv)
                        .setText(deliveryType?.provideText())
                }
                //初始化配送单下拉
                var deliveryMethodList = mutableListOf<String>()
                // Swaps the delivery method adapter to the export list from outDeliveryType for id
                // 1, or the domestic list from inDeliveryType for id 2. Text already typed in the
                // field stays.
                if (deliveryType?.id == 1) {
                    quotationConfig?.outDeliveryType?.forEach {
                        it.values.let {
                            deliveryMethodList.addAll(it)
                        }
                    }
                    deliveryMethodAdapter =
                        ArrayAdapter(activity, R.layout.quotation_dropdown_item, deliveryMethodList)
                    requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.delivery_method_content_tv)
                        .setAdapter(deliveryMethodAdapter)

                } else if (deliveryType?.id == 2) {
                    quotationConfig?.inDeliveryType?.forEach {
                        it.values.let {
                            deliveryMethodList.addAll(it)
                        }
                    }
                    deliveryMethodAdapter =
                        ArrayAdapter(activity, R.layout.quotation_dropdown_item, deliveryMethodList)
                    requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.delivery_method_content_tv)
                        .setAdapter(deliveryMethodAdapter)
                }
            }.show()

        }
    }


    /**
     * Drops viewReady so that setDraft and the config callback stop touching widgets. The draft
     * stays in memory and is bound again by the next initView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewReady = false
    }



    /**
     * Routes presenter results by tag. The data is cast without a check to the list type that the
     * tag implies.
     */
    override fun onSuccess(response: Any?) {
        super.onSuccess(response)
        val response = response as? ApiResponse<*> ?: return
        if (response.tag == "customer-info-success") {
            this.contacts.clear()
            this.contacts.addAll(response.data as MutableList<CustomerInfoDTO.CustomerContactsDTO>)
            this.contactNames.clear()
            this.contacts.forEach {
                this.contactNames.add(it.nameZh)
            }
            // A new adapter is built over the refilled contactNames each time contacts load.
            arrayAdapter = ArrayAdapter(activity, R.layout.quotation_dropdown_item, contactNames)
            requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.contacts_person_tv)
                .setAdapter(arrayAdapter)
        } else if (response.tag == "address-book-success") {
            this.addressBooks.clear()
            this.addressBooks.addAll(response.data as MutableList<AddressBookDTO>)
            // Picks the address book entry whose name equals the draft's salesperson. With no
            // match the field is null, saler_tv shows empty, and the phone and email views keep
            // their text.
            selectedAddressBook = addressBooks.firstOrNull { it.name == draft.areaSaleName }
            requireView().findViewById<TextView>(R.id.saler_tv)
                .setText(selectedAddressBook?.provideText())
        }
    }

    /**
     * Reads every widget back into `draft` and returns it, so the view must exist. Most optional
     * text fields store null when empty. The position, quotation person, phone, order date,
     * delivery date and payment date fields store their text as it stands.
     */
    fun collectDraft(): DraftsDTO {
        draft.customerName =
            if (TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.customer_tv).text.toString())) null else
                requireView().findViewById<TextView>(R.id.customer_tv).text.toString()
        draft.contactName =
            if (TextUtils.isEmpty(requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.contacts_person_tv).text.toString())) null else
                requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.contacts_person_tv).text.toString()
        // customerId is kept from the selected customer. It is replaced when the typed contact
        // name equals a loaded contact's nameZh, and the last match wins. With no match it keeps
        // the selected customer's id.
        if (draft.contactName != null) {
            this.contacts.forEach {
                if (it.nameZh == draft.contactName) {
                    draft.customerId = it.customerId
                }
            }
        }
        draft.userPost = requireView().findViewById<EditText>(R.id.contact_position_tv).text.toString()
        draft.orderUser =
            requireView().findViewById<EditText>(R.id.quotation_person_edt).text.toString()
        draft.userPhone = requireView().findViewById<EditText>(R.id.tel_phone_tv).text.toString()
        draft.orderDate = requireView().findViewById<TextView>(R.id.order_time_tv).text.toString()
        draft.deliveryDate =
            requireView().findViewById<EditText>(R.id.delivery_date_edt).text.toString()
        draft.paymentDate =
            requireView().findViewById<EditText>(R.id.payment_date_edt).text.toString()

        // Same label-to-key mapping as the pay type picker. With no config loaded, a non-empty
        // label gives null.
        draft.payType = if (TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.pay_type_tv).text.toString())) null else
            quotationConfig?.payType?.filter {
                it.values.isNotEmpty() && it.values.first() ==
                        requireView().findViewById<TextView>(R.id.pay_type_tv).text.toString()
            }?.getOrNull(0)?.keys?.first().let {
                if (it!=null)
                    it.toIntOrNull()
                else null
            }
        draft.payRemark =
            if (TextUtils.isEmpty(requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.pay_remark_edt).text.toString())) null else requireView().findViewById<AppCompatAutoCompleteTextView>(
                R.id.pay_remark_edt
            ).text.toString()
        draft.orderPayRemark =
            if (TextUtils.isEmpty(requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.pay_remark_sale_edt).text.toString())) null else requireView().findViewById<AppCompatAutoCompleteTextView>(
                R.id.pay_remark_sale_edt
            ).text.toString()
        draft.transportMode =
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.transform_method_eft).text.toString())) null else requireView().findViewById<EditText>(
                R.id.transform_method_eft
            ).text.toString()
        draft.orderTransportMode =
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.transform_method_sale_contract_eft).text.toString())) null else requireView().findViewById<EditText>(
                R.id.transform_method_sale_contract_eft
            ).text.toString()
        draft.orderOtherMatter =
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.yueding_contract_eft).text.toString())) null else requireView().findViewById<EditText>(
                R.id.yueding_contract_eft
            ).text.toString()
        // Taken from the chosen deliveryType, not from the label text.
        draft.deliveryType = deliveryType?.id
        draft.deliveryMode =
            if (TextUtils.isEmpty(requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.delivery_method_content_tv).text.toString())) null else requireView().findViewById<AppCompatAutoCompleteTextView>(
                R.id.delivery_method_content_tv
            ).text.toString()
        // Rows with an empty label, such as blank rows added through the footer, are dropped
        // before serializing to JSON.
        draft.otherMatter =
            JsonUtils.toJson(agreementAdapter.data.filter { !TextUtils.isEmpty(it.label) })
        // The sales contact fields come only from selectedAddressBook. That field is set only once
        // the address book has loaded, so until then these three keep what the draft held.
        selectedAddressBook?.let {
            draft.areaSaleName = it.name
            draft.areaSalePhone = it.phone
            draft.areaSaleEmail = it.email
        }
        draft.salesOrderNo =
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.sale_order_edt).text.toString())) null else requireView().findViewById<EditText>(
                R.id.sale_order_edt
            ).text.toString()
        draft.signPlace =
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.sign_address_edt).text.toString())) null else requireView().findViewById<EditText>(
                R.id.sign_address_edt
            ).text.toString()
        return draft
    }

    /**
     * A null draft becomes a new DraftsDTO. Before the view exists the draft is only stored, and
     * initView binds it later.
     */
    fun setDraft(
        draft: DraftsDTO?,
        draftIndex: Int? = null
    ) {
        this.draft = draft ?: DraftsDTO()
        this.draftIndex = draftIndex
        if (!viewReady) return
        bindDraft()
    }


    /**
     * Uses draft.payType, or -1 when it is null, as the string key to find a payType map and show
     * its value. Without a match it shows the number itself, and with no pay type it shows
     * nothing. For example, payType 3 shows the label of a map containing key "3", and shows "3"
     * when no config has loaded.
     */
    private fun setupDropdowns() {
        requireView().findViewById<TextView>(R.id.pay_type_tv).text =
            quotationConfig?.payType?.filter {
                it.keys.contains((draft.payType ?: -1).toString())
            }?.getOrNull(0)?.get((draft.payType ?: -1).toString()) ?: draft.payType?.toString() ?: ""
        //设置付款条件
        var payRemarkList = mutableListOf<String>()
        quotationConfig?.payCondition?.forEach {
            it.values.let {
                payRemarkList.addAll(it)
            }
        }
        this.payRemarkAdapter =
            ArrayAdapter(activity, R.layout.quotation_dropdown_item, payRemarkList)

        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.pay_remark_edt)
            .setAdapter(payRemarkAdapter)
        //设置付款条件
        var payRemarkSaleList = mutableListOf<String>()
        quotationConfig?.payCondition?.forEach {
            it.values.let {
                payRemarkSaleList.addAll(it)
            }
        }
        this.payRemarkSaleAdapter =
            ArrayAdapter(activity, R.layout.quotation_dropdown_item, payRemarkSaleList)
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.pay_remark_sale_edt)
            .setAdapter(payRemarkSaleAdapter)

        // An adapter is installed only when deliveryType is 1 or 2. Otherwise the field keeps
        // whatever adapter it had.
        var deliveryMethodList = mutableListOf<String>()
        if (deliveryType?.id == 1) {
            quotationConfig?.outDeliveryType?.forEach {
                it.values.let {
                    deliveryMethodList.addAll(it)
                }
            }
            deliveryMethodAdapter =
                ArrayAdapter(activity, R.layout.quotation_dropdown_item, deliveryMethodList)
            requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.delivery_method_content_tv)
                .setAdapter(deliveryMethodAdapter)
        } else if (deliveryType?.id == 2) {
            quotationConfig?.inDeliveryType?.forEach {
                it.values.let {
                    deliveryMethodList.addAll(it)
                }
            }
            deliveryMethodAdapter =
                ArrayAdapter(activity, R.layout.quotation_dropdown_item, deliveryMethodList)
            requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.delivery_method_content_tv)
                .setAdapter(deliveryMethodAdapter)
        }
    }

    /**
     * Opens the address book picker with the current choice preselected. The pick updates
     * selectedAddressBook and the salesperson's name, phone and email views. collectDraft copies
     * the new choice into the draft later.
     */
    private fun openAddressBookPicker() {

        OptionPickerDialog(
            activity,
            selectedAddressBook,
            addressBooks,
        ) { position, item ->
            selectedAddressBook = item as AddressBookDTO

            requireView().findViewById<TextView>(R.id.saler_tv)
                .setText(selectedAddressBook?.provideText())
            requireView().findViewById<TextView>(R.id.salar_phone_tv)
                .setText(selectedAddressBook?.phone)
            requireView().findViewById<TextView>(R.id.salar_email_tv)
                .setText(selectedAddressBook?.email)
        }.show()
    }
}
