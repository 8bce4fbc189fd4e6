/*
 * Shows one notice fetched by id and lets logistics admins delete or edit it, passing the outcome
 * back to whoever launched the screen. The id arrives as an intent extra, and initData asks the
 * presenter to load it. The presenter answers through onSuccess or onError, and the response tag
 * says which request it was. A successful load stores the entity in notice, which bindData,
 * deletion and the appendix opener all read afterwards. Deletion or a successful edit sets
 * RESULT_OK and finishes, so the caller's launcher can react.
 */
package com.lk.produce.function.logistics.ui.notice

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.logistics.entity.Logistics
import com.lk.produce.function.logistics.entity.NoticeEntity
import com.lk.produce.function.logistics.presenter.NoticePresenter
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil
import files.FileOpener
import app.common2.AppFacade
import app.common2.LoadingDialog
import app.common2.SoftKeyboardAdjuster
import app.common2.setSafeClickListener

class NoticeDetailActivity : BaseMvpActivity<NoticePresenter>() {

    /**
     * -1 means no id was passed in; initData then requests nothing, so neither branch of
     * showContent ever runs.
     */
    private var noticeId = -1
    private var notice: NoticeEntity? = null
    /**
     * Registered while the activity is being constructed, because the result API requires
     * registration before the activity starts; the edit screen is launched through it.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onEditResult(it)
    }


    override fun initViews() {
        noticeId = intent.getIntExtra("id", -1)
        loadingDialog = LoadingDialog(this).apply {
            setCancelable(false)
        }
        StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null)
        StatusBarUtil.setLightMode(this)
        SoftKeyboardAdjuster.attach(findViewById<View>(android.R.id.content))
    }

    override fun initData() {
        super.initData()
        if (noticeId != -1) {
            presenter.loadNoticeDetail(noticeId)
        }
    }

    fun showDeleteDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.logistics_make_sure_delete))
            .setMessage("确定要删除公告吗?")
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.action_delete) { dialog, which ->
                onDeleteConfirmed(dialog, which)
            }
            .create().show()
    }

    private fun onDeleteConfirmed(dialog: DialogInterface, which: Int) {
        // Sends the loaded entity's id rather than noticeId. bindData only wires the more icon
        // when notice has an id, so this path normally has one.
        presenter.deleteNotice(notice?.id)
    }

    fun showContent(show: Boolean) {
        if (show) {
            findViewById<View>(R.id.content_ns).visibility = View.VISIBLE
            findViewById<View>(R.id.no_data_stub).visibility = View.GONE
            findViewById<View>(R.id.opt_button_ll).visibility = View.VISIBLE
            // Rebinds on every visible switch; in this class that happens after each successful
            // detail load.
            bindData()
        } else {
            // The failure branch leaves opt_button_ll as it was.
            findViewById<View>(R.id.content_ns).visibility = View.GONE
            findViewById<View>(R.id.no_data_stub).visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindData() {
        findViewById<TextView>(R.id.notice_title_tv).text = notice?.remark
        findViewById<TextView>(R.id.notice_type_tv).apply {
            // Type 1 selects the daily label, background and blue text, and 2 selects the urgent
            // ones. Any other value, including a null notice, only clears the text and keeps the
            // previous background and colour.
            when (notice?.type) {
                1 -> {
                    text = context.getString(R.string.fm_drawer_notice_type_daily)
                    background = context.resources.getDrawable(R.drawable.fm_shape_drawer_notice_type_daily)
                    setTextColor(Color.parseColor("#1f84fc"))
                }

                2 -> {
                    background = context.resources.getDrawable(R.drawable.fm_shape_drawer_notice_type_urgent)
                    text = context.getString(R.string.fm_drawer_notice_type_urgent)
                    setTextColor(context.getColor(R.color.color_ec2626))
                }

                else -> {
                    text = null
                }
            }
        }
        findViewById<TextView>(R.id.notice_content_tv).text = notice?.content
        // The appendix row is hidden for a null or empty filePath, but the click handler below is
        // still attached.
        findViewById<View>(R.id.appendix_ll).visibility = if (notice?.filePath.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.appendix_tv).setSafeClickListener {
            onAppendixClick(it)
        }
        // A missing createTm leaves only the prefix.
        findViewById<TextView>(R.id.time_tv).text = "时间：" + (notice?.createTm ?: "")
        // The more icon needs both a loaded id and admin rights; isLogisticsAdmin is reached
        // through an empty anonymous Logistics object.
        if (notice?.id != null && object : Logistics {}.isLogisticsAdmin()) {
            findViewById<CommonTitleView>(R.id.common_title).apply {
                getRightIconIv().apply {
                    val size = this@NoticeDetailActivity.resources.getDimensionPixelSize(R.dimen.root_dimens_24)
                    setPadding(size, size, size, size)
                    setImageResource(R.mipmap.ic_more)
                }
                getRightIconIv().setSafeClickListener {
                    onMoreClick(it)
                }
            }
        }
        // Non-admins lose the operation bar that showContent(true) just made visible.
        if (!object : Logistics {}.isLogisticsAdmin()) {
            findViewById<View>(R.id.opt_button_ll).visibility = View.GONE
        }
        findViewById<TextView>(R.id.submit_notice_tv).setSafeClickListener {
            onSubmitClick(it)
        }
    }


    override fun createPresenter(): NoticePresenter {
        return NoticePresenter()
    }

    /**
     * Tags tell apart which request failed; any other tag gets only the base class handling.
     */
    override fun onError(data: Any?) {
        super.onError(data)
        if (data is ApiResponse<*>) {
            if (data.tag == "detail-fail") {
                showContent(false)
            } else if (data.tag == "delete-notice-fail") {
                AppFacade.showCenteredMessage(null, "删除失败")
            }
        }
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            if (data.tag == "detail-success") {
                // The detail payload is cast to NoticeEntity and kept for bindData, deletion and
                // the appendix.
                notice = data.data as NoticeEntity
                showContent(true)
            } else if (data.tag == "delete-notice-success") {
                AppFacade.showCenteredMessage(null, "删除成功")
                // The deleted entity and a refresh flag ride back on this activity's own intent,
                // so the caller learns which notice went away.
                intent.putExtra("refresh", true)
                intent.putExtra("data", notice)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fm_activity_notice_detail
    }

    private fun onAppendixClick(v: View) {
        FileOpener.open(this, notice?.filePath, false, null)
    }

    private fun onMoreClick(v: View) {
        showDeleteDialog()
    }

    private fun onSubmitClick(v: View) {
        // The editor receives the id this screen was started with, and its result comes back
        // through resultLauncher to onEditResult.
        NoticeEditActivity.launch(this, resultLauncher, noticeId)
    }

    private fun onEditResult(result: ActivityResult) {
        // Only RESULT_OK is forwarded, using the editor's data intent, and then this screen
        // closes. A cancel keeps the detail open without reloading it.
        if (result.resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, result.data)
            finish()
        }
    }


    companion object {
        fun start(context: Context, launcher: ActivityResultLauncher<Intent>, noticeId: Int?) {
            val intent = Intent(context, NoticeDetailActivity::class.java)
            // A null id leaves the extra out, so the activity reads -1 and loads nothing.
            noticeId?.let { intent.putExtra("id", it) }
            launcher.launch(intent)
        }
    }
}
