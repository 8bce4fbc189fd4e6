/*
 * Shows one month's salary. initData loads the month before the current one, and the date picker
 * loads any other month; each time, loadMonth sets the label and asks SalaryPresenter for the
 * data. The onSuccess and onError callbacks store salaryData, refresh the amount text and fill the
 * list with the remaining key/value rows, while the iv_see_nosee toggle switches the amount
 * between the stored figure and a mask.
 */
package com.lk.produce.function.salary

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.commonsdk.LinearItemDecoration
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.salary.adapter.SalaryAdapter
import com.lk.produce.function.salary.entity.SalaryEntity
import com.lk.produce.function.salary.entity.SalaryParams
import com.lk.produce.widget.StateRecyclerView
import app.common2.setFontText
import java.math.BigDecimal
import java.util.Calendar
import mvp.ApiResponse
import app.picker.DatePickerHelper
import com.jaeger.library.StatusBarUtil
import app.common2.setSafeClickListener

class SalaryActivity : BaseMvpActivity<SalaryPresenter>() {
    /**
     * Holds views already found by id; only non-null lookups are stored, so an absent view is
     * searched for again on each call.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private lateinit var dateDialogHelper: DatePickerHelper
    override fun getLayoutId(): Int {
        return 2131427464
    }

    override fun initViews() {
        // Setup back icon
        val commonTitle = getCachedView(R.id.common_title) as CommonTitleView
        commonTitle.getBackIv().setImageResource(2131165288)

        val date = Calendar.getInstance().also {
            it.add(Calendar.MONTH, -1) // set default month 1 month before
        }.time

        // The picker's dayOfMonth is ignored; only year and month are passed on.
        dateDialogHelper = DatePickerHelper(this, 1, date) { year, month, dayOfMonth ->
            loadMonth(year, month)
        }
        (getCachedView(R.id.iv_see_nosee) as ImageView).setSafeClickListener { v ->
            (getCachedView(R.id.iv_see_nosee) as ImageView).isSelected =
                !(getCachedView(R.id.iv_see_nosee) as ImageView).isSelected
            // refreshSalaryText reads this selected state to choose between the amount and the
            // mask, so the state must flip before the call.
            refreshSalaryText()
        }

        (getCachedView(R.id.ll_tv_select_month) as LinearLayout).setSafeClickListener {
            dateDialogHelper.show()
        }


        salaryAdapter = SalaryAdapter(2131427905)
        salaryAdapter.loadMoreModule.isEnableLoadMore = false
        val padding15 = resources.getDimensionPixelSize(2131100909)
        val salaryRv = getCachedView(R.id.salary_rv) as StateRecyclerView
        salaryRv.setAdapterWithDecoration(
            salaryAdapter,
            LinearItemDecoration(
                0, padding15, 0, 0, true
            )
        )

        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    private lateinit var salaryAdapter: SalaryAdapter

    override fun initData() {
        super.initData()
        val date = Calendar.getInstance().also {
            it.add(Calendar.MONTH, -1) // set default month 1 month before
        }
        val year = date.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; for example, March reads as 2
        // and is passed as 3.
        val month = date.get(Calendar.MONTH) + 1
        loadMonth(year, month)
    }

    private var salaryData: SalaryEntity.SalaryDataDTO? = null

    private fun refreshSalaryText() {
        // A null bankActualPay shows 0; stripTrailingZeros then toPlainString turns 1200.50 into
        // 1200.5, and 1200.00 into 1200 rather than 1.2E+3.
        if ((getCachedView(R.id.iv_see_nosee) as ImageView).isSelected) {
            setFontText(
                (getCachedView(R.id.tv_salary) as TextView),
                false,
                (salaryData?.bankActualPay ?: BigDecimal(0)).stripTrailingZeros().toPlainString()
            )
        } else {
            (getCachedView(R.id.tv_salary) as TextView).text = "*****"
        }

    }


    override fun createPresenter(): SalaryPresenter {
        return SalaryPresenter()
    }

    private fun loadMonth(year: Int, month: Int) {
        (getCachedView(R.id.tv_month) as TextView).text =
            getString(
                2131755808,
                year.toString(),
                DatePickerHelper.pad(month).toString()
            )
        val params = SalaryParams(year.toString(), month.toString())
        getPresenter().loadSalary(params)
    }

    override fun onError(error: Any?) {
        // Clearing salaryData makes the amount show 0 or the mask, and the list is reset to a
        // fresh entity's rows, or an empty list, before checkEmptyState.
        this.salaryData = null
        refreshSalaryText()
        val salaryRv = getCachedView(R.id.salary_rv) as StateRecyclerView
        salaryRv.setData(SalaryEntity().keyValueList ?: arrayListOf())
        salaryRv.checkEmptyState()
    }

    override fun onSuccess(response: Any) {
        if (response is ApiResponse<*>) {
            // Anything other than an ApiResponse is ignored; data that is not a SalaryEntity
            // becomes an empty entity, and missing salaryData becomes an empty DTO for
            // refreshSalaryText.
            val entity = response.data as? SalaryEntity ?: SalaryEntity()
            this.salaryData = entity.salaryData ?: SalaryEntity.SalaryDataDTO()
            val keyValueList = entity.keyValueList ?: arrayListOf()

            // find salary data related to fieldKey and assign it to localMoney to be shown in rv
            for (keyValueDto in keyValueList) {
                try {
                    // Each fieldKey is used as the name of a field declared on SalaryDataDTO, read
                    // from the entity's salaryData; any failure is printed and leaves that row's
                    // localMoney unchanged.
                    val field = SalaryEntity.SalaryDataDTO::class.java.getDeclaredField(
                        keyValueDto.fieldKey
                    )
                    keyValueDto.localMoney = field.get(entity.salaryData)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // filter out unwanted data
            val excludedKeys = arrayOf<String?>(
                "pushStauts",
                "state",
                "creator",
                "createTm",
                "year",
                "month"

            )
            // An explicit iterator allows removal while walking the list; removing inside a
            // for-each loop would throw ConcurrentModificationException.
            val iterator = keyValueList.iterator()
            while (iterator.hasNext()) {
                val keyValueDTO = iterator.next()
                // Rows are dropped when their key is excluded or their value is null or prints as
                // an empty string.
                if (keyValueDTO.fieldKey in excludedKeys || TextUtils.isEmpty(
                        if (keyValueDTO.localMoney == null) null else keyValueDTO.localMoney.toString()
                    )
                ) {
                    iterator.remove()
                } else if (keyValueDTO.localMoney is BigDecimal) { // remove items with money == 0
                    val money = keyValueDTO.localMoney as BigDecimal
                    // compareTo ignores scale, so 0.00 counts as zero here, where equals with 0
                    // would not.
                    if (money.compareTo(BigDecimal("0")) == 0) {
                        iterator.remove()
                    }
                }
            }

            refreshSalaryText()

            (getCachedView(R.id.salary_rv) as StateRecyclerView).setData(keyValueList)
        }

    }

    private fun getCachedView(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById<View>(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view
    }

}
