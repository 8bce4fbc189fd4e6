/*
 * Drives a scan-then-report screen. A scanned QR result is sent to the presenter, and the
 * presenter's responses come back through onSuccess, which dispatches on their type string. One
 * type fills the work detail, one fills the machine list, and a confirmed report triggers a
 * refresh. The state shared across these callbacks is scanResult, workDetail and permission, and
 * every button in onClick needs a scanResult first. Pull-to-refresh resubmits the last scan, and
 * hideLoading also ends that refresh.
 */
package com.lk.produce.function.reportWork

import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.View.OnClickListener
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.fullscreen.FullScreenWebActivity
import com.lk.produce.function.reportWork.entity.ConfirmReportParam
import com.lk.produce.function.reportWork.entity.SmOrderPermissionDTO
import com.lk.produce.function.reportWork.entity.WorkDetailDTO
import com.lk.produce.function.reportWork.presenter.ReportWorkPresenter
import com.lk.produce.widget.FilterSinglePickView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.common2.AppFacade
import app.common2.ClearButtonController
import app.common2.LoadingDialog
import app.common2.SoftKeyboardAdjuster
import app.common2.ViewBindings
import java.math.BigDecimal
import java.nio.charset.StandardCharsets
import com.jaeger.library.StatusBarUtil
import mvp.ApiResponse
import app.common.QrScanHelper
import app.webui.WebData

/**
 * 报工主页
 */
class ReportWorkActivity : BaseMvpActivity<ReportWorkPresenter>(), OnClickListener {
    lateinit var reportValidator: ClearButtonController

    override fun createPresenter(): ReportWorkPresenter {
        return ReportWorkPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_report_work;
    }

    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        findViewById<CommonTitleView>(R.id.common_title).getRightTextTv().text = "扫码"
        findViewById<CommonTitleView>(R.id.common_title).getRightTextTv().setTextSize(TypedValue.COMPLEX_UNIT_DIP,15f)
        findViewById<CommonTitleView>(R.id.common_title).getRightTextTv().setTextColor(resources.getColor(R.color.app_theme_primary))
        ViewBindings.setSafeClickListener(findViewById<CommonTitleView>(R.id.common_title).getRightTextTv(), OnClickListener {
            startScan()
        })
        // Judges input valid only when the quantity text parses to a number above zero, with blank
        // or non-numeric text counted as zero. For example, "0.00" or "abc" is invalid and "1.5"
        // is valid.
        reportValidator = object : ClearButtonController() {
            override fun isInputValid(): Boolean {
                val parsed = findViewById<EditText>(R.id.report_num_tv).text.toString().toBigDecimalOrNull()
                val num=BigDecimal.ZERO
                val quantity = parsed ?: num;
                return quantity.compareTo(BigDecimal(0)) > 0
            }
        }

        // Ties the submit button to the process value, machine value and quantity fields.
        reportValidator
            .bindTextView(findViewById<FilterSinglePickView>(R.id.product_process_view).valueView)
            .bindTextView(findViewById<FilterSinglePickView>(R.id.machine_bed_view).valueView)
            .bindTextView(findViewById(R.id.report_num_tv) as EditText)
            .setButton(findViewById(R.id.sure_report_btn) as Button)

        // Pulling down re-sends the stored scan result. After a confirmed report, onSuccess calls
        // autoRefresh, which lands here.
        findViewById<SmartRefreshLayout>(R.id.refresh_lay).setOnRefreshListener {
            submitScanResult()
        }
        findViewById<FilterSinglePickView>(R.id.product_process_view).setOnClickCallBack {
            // The hint shown depends on whether a scan result exists yet.
            AppFacade.showCenteredMessage(null, if (scanResult.isNullOrEmpty()) "请扫描二维码" else "没有工序可选择");
        }

        findViewById<FilterSinglePickView>(R.id.product_process_view)
            .setOnSelectListener(object : FilterSinglePickView.OnSelectListener {
                override fun onSelect(filter: CommonFilter?) {
                    // A selection that is not a CraftInfosDTO leaves this null, which clears the
                    // work content and shows 0 as the finished count.
                    val craftInfosDTO = filter as? WorkDetailDTO.CraftInfosDTO;
                    findViewById<TextView>(R.id.work_content_tv).text = craftInfosDTO?.workContent
                    findViewById<TextView>(R.id.finish_number_tv).text =
                        (craftInfosDTO?.reportNum ?: BigDecimal(0)).stripTrailingZeros().toPlainString()
                    try {
                        if (craftInfosDTO != null) {
                            // Remaining equals the production quantity minus the amount already
                            // reported. For example, qross 100 and reportNum 30 prefill 70. When
                            // the result is 0 or less, the quantity field is disabled.
                            val remaining = (workDetail?.qross ?: BigDecimal.ZERO).subtract(
                                craftInfosDTO.reportNum ?: BigDecimal.ZERO
                            )
                            findViewById<EditText>(R.id.report_num_tv).setText(remaining.stripTrailingZeros().toPlainString())
                            findViewById<EditText>(R.id.report_num_tv).isEnabled = remaining > BigDecimal.ZERO
                        }
                    } catch (e: Exception) {
                        e.printStackTrace();
                    }
                }
            })
        // Fetches only while no permission data is held; once onSuccess has stored it, this
        // callback does nothing.
        findViewById<FilterSinglePickView>(R.id.machine_bed_view).setOnClickCallBack {
            if (permission == null) {
                showLoading()
                presenter.queryMachineBed { response: ApiResponse<*> ->
                    hideLoading()
                    // Passing the response through onSuccess sets permission and the picker data
                    // before the size check below opens the picker.
                    if (response.type == "permission_success") {
                        onSuccess(response)
                    }
                    val size = permission?.machines?.size ?: 0
                    if (size > 0) {
                        findViewById<FilterSinglePickView>(R.id.machine_bed_view).setDataAndPick(permission?.machines ?: ArrayList())
                    }
                }
            }
        }

        ViewBindings.setSafeClickListener(findViewById<Button>(R.id.sure_report_btn), this);
        ViewBindings.setSafeClickListener(findViewById<TextView>(R.id.watch_pic_btn), this);
        ViewBindings.setSafeClickListener(findViewById<TextView>(R.id.watch_report_btn), this);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        StatusBarUtil.setLightMode(this);
        SoftKeyboardAdjuster.attach(findViewById<View>(android.R.id.content));
    }



    override fun initData() {
        super.initData()
        presenter.queryMachineBed()
    }

    /**
     * Set from a detail_list_success response, then read for the submit parameters, the drawing
     * request and the record screen id.
     */
    var workDetail: WorkDetailDTO? = null
    fun bindDetail(workDetail: WorkDetailDTO) {
        findViewById<TextView>(R.id.product_order_num_edt).text = workDetail.produceOrderCode;//生成单号
        findViewById<TextView>(R.id.pic_num_tv).text = workDetail.blueprintCode;//图纸编号
        findViewById<TextView>(R.id.total_num_tv).text =(workDetail.qross ?: BigDecimal(0)).stripTrailingZeros().toPlainString()//投产数量
//        工序名称：
        findViewById<TextView>(R.id.name_tv).text = workDetail.blueprintName;
//        报工人：
        findViewById<TextView>(R.id.user_tv).text = LoginHelper.nickName ;
//        批次号：
        findViewById<TextView>(R.id.batch_no_tv).text = workDetail.numberCode;
//        设备型号：
        findViewById<TextView>(R.id.machine_type_tv).text = workDetail.typeCode;
//        工序
        val craftList = ArrayList<WorkDetailDTO.CraftInfosDTO>()
        // Only crafts the user may report (hasPermission 1) with status 0 or 1 can be picked,
        // while the flow text below still lists every craft.
        workDetail.craftInfos?.let { craftList.addAll(it.filter {craft->craft.hasPermission==1&&(craft.status==0||craft.status==1)}) }
        findViewById<FilterSinglePickView>(R.id.product_process_view).setData(craftList)
//        工序流程图
        val spbuilder=SpannableStringBuilder()
        workDetail.craftInfos?.forEach {
            spbuilder.append(">${it.workName}")
        }
        // Each name is prefixed with ">", and drop(1) removes the leading one, so crafts A, B and
        // C show as "A>B>C". With no crafts, the text is null.
        findViewById<TextView>(R.id.work_stream_tv).text =if ( spbuilder.isNotEmpty()) spbuilder.drop(1) else null;
    }
    //二维码
    var scanResult: String? = null

    /**
     * Stored from a permission_success response; its machines feed the machine picker, and a
     * non-null value stops the picker callback from refetching.
     */
    var permission: SmOrderPermissionDTO? = null

    /**
     * 提交操作,
     */
    fun submitScanResult() {
        val result = scanResult
        if (result.isNullOrEmpty()) {
            AppFacade.showCenteredMessage(null, "未获取到扫描结果，请重新扫描")
            // hideLoading also finishes the pull-to-refresh, so the spinner stops when a refresh
            // starts without a scan.
            hideLoading()
            return
        }
        presenter.handleScanResult(result)
    }

    /**
     * 开始扫描
     */
    fun startScan() {
        QrScanHelper.startScan(this)
    }

    override fun hideLoading() {
        super.hideLoading()
        findViewById<SmartRefreshLayout>(R.id.refresh_lay).finishRefresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        QrScanHelper.onScanResult(requestCode, resultCode, data) { result ->
            scanResult = result
            submitScanResult()
        }
    }

    //点击事件
    override fun onClick(v: View) {
        // Every button, including the record and drawing buttons, is blocked until a scan result
        // exists.
        if (scanResult.isNullOrEmpty()) {
            AppFacade.showCenteredMessage(null, "请先扫描二维码");
            return;
        }
        when (v.id) {
        R.id.sure_report_btn->{
            if (findViewById<FilterSinglePickView>(R.id.product_process_view).selectData == null) {
                AppFacade.showCenteredMessage(null,"请选择工序")
                return;
            }
            if (findViewById<FilterSinglePickView>(R.id.machine_bed_view).selectData == null) {
                AppFacade.showCenteredMessage(null,"请选择机床")
                return
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.report_num_tv).text.toString())) {
                AppFacade.showCenteredMessage(null,"请填写报工数量")
                return
            }
            val confirmReportParam = ConfirmReportParam()
            confirmReportParam.blueprintCode = workDetail?.blueprintCode;
            confirmReportParam.craft = findViewById<FilterSinglePickView>(R.id.product_process_view).selectData?.provideText();
            confirmReportParam.machine = findViewById<FilterSinglePickView>(R.id.machine_bed_view).selectData?.provideText();
            confirmReportParam.orderCode = workDetail?.produceOrderCode;
            // orderDetailId is taken from workDetail.id, the same id the record screen is opened
            // with.
            confirmReportParam.orderDetailId = workDetail?.id;
            // Every submission from this screen uses reportType 1.
            confirmReportParam.reportType = 1;
            confirmReportParam.reportNum = findViewById<EditText>(R.id.report_num_tv).text.toString().toBigDecimalOrNull();
            presenter.confirmReport(confirmReportParam);
        }
        R.id.watch_pic_btn->{
            if (workDetail?.blueprintCode==null){
                return;
            }
            val intent = Intent(this, FullScreenWebActivity::class.java)
            val webData = WebData()
            webData.encoding = "图纸"
            val userName = LoginHelper.userName;
            // keep only the digits of the user name as uid
            val uid = buildString {
                // For example, a user name of "ab12c3" yields the uid "123".
                for (element in userName) {
                    if (arrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9').contains(element)) {
                        append(element)
                    }
                }
            }
            // The query string goes into webData.content as UTF-8 bytes, and the base address read
            // from prefs goes into webData.name. The whole WebData is passed under the "WebKey"
            // extra.
            val text = "uid=${uid}&department=机架钣金事业部&username=${LoginHelper.nickName}&fpath=${workDetail?.blueprintCode}&origin=JJBJ"
            // This default is used when no value is stored under "drawing_server_url".
            webData.name = app.prefs.Prefs.getString("drawing_server_url", "http://203.0.113.10:5000/")
            webData.content = text.toByteArray(StandardCharsets.UTF_8)
            webData.cached = true
            intent.putExtra("WebKey", webData)
            startActivity(intent)
        }
        R.id.watch_report_btn->{
            ReportRecordActivity.start(this,workDetail?.id)
        }
    }

}
    /**
     * Dispatches on the response type string. The three checks are separate ifs, so only the
     * branch matching that type runs.
     */
    override fun onSuccess(any: Any?) {
        super.onSuccess(any)
        val apiResponse = any as? ApiResponse<*> ?: return
        if (apiResponse.type == "detail_list_success") {
            workDetail = apiResponse.data as? WorkDetailDTO
            // A missing or wrongly typed payload shows a message and returns before binding, so
            // the displayed fields keep their previous values.
            if (workDetail == null) {
                AppFacade.showCenteredMessage(null, "未获取到详情信息")
                return
            }
            bindDetail(workDetail!!)
        }
        if (apiResponse.type == "permission_success") {
            val data = apiResponse.data as? SmOrderPermissionDTO
            if (data == null) {
                return;
            }
            permission = data
            val machines = data.machines
            // The first machine is marked selected before setData so the picker starts with a
            // default. A null or empty list skips this through getOrNull.
            machines?.getOrNull(0)?.isSelect=true
            findViewById<FilterSinglePickView>(R.id.machine_bed_view).setData(machines ?: ArrayList())
        }
        if (apiResponse.type == "confirm_report_success") {
            // Triggers the refresh listener, which re-submits the stored scan result.
            findViewById<SmartRefreshLayout>(R.id.refresh_lay).autoRefresh()
        }
    }


}
