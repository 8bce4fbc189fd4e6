/*
 * Presents a single-choice list of FilterDTO entries from QuotationPresenter.loadMachineGroups,
 * either machine series (level 1) or tonnage (level 2). start packs the level, type, machine type,
 * current selection JSON and parent id into the intent, using -1 when the machine type or parent
 * id is absent. onCreate and initViews read these back into fields, and loadPage turns -1 into
 * null filters. The caller gets the choice through its ActivityResultLauncher, or through the
 * static callBack as JSON, which is cleared when the activity finishes for good.
 */
package com.lk.produce.function.quotation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import app.common2.JsonUtils
import app.common2.ValueCallback2
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.core.BasicPickerActivity
import com.lk.produce.function.quotation.adapter.FilterAdapter
import com.lk.produce.function.quotation.entity.FilterDTO
import com.lk.produce.function.quotation.entity.FilterParam
import com.lk.produce.function.quotation.presenter.QuotationPresenter

/**
 * 机器系列/吨位选择列表页面
 *
 */
class QuotationFilterActivity : BasicPickerActivity<QuotationPresenter, FilterDTO, FilterAdapter>() {
    companion object {
        /**
         * This is a single static slot shared by every instance, so the most recent setCallBack
         * wins.
         */
        @JvmField
        var callBack: ValueCallback2<String>? = null

        fun setCallBack(callBack: ValueCallback2<String>) {
            Companion.callBack = callBack
        }

        fun start(
            context: Context,
            level: Int,
            current: Int,
            machineType: Int,
            selectDatas: String?,
            parentId: Int?,
            resultLauncher: ActivityResultLauncher<Intent>?
        ) {
            val intent = Intent(context, QuotationFilterActivity::class.java)
            intent.putExtra("level", level)
            // The value of current travels under the key "type" and comes back into the type field
            // in onCreate.
            intent.putExtra("type", current)
            intent.putExtra("machineType", machineType)
            intent.putExtra("select", selectDatas)
            intent.putExtra("parentId", parentId ?: -1)
            // Without a launcher, startActivity returns no result, so callBack is the only way
            // back to the caller.
            if (resultLauncher != null) {
                resultLauncher.launch(intent)
            } else {
                context.startActivity(intent)
            }
        }
    }

    var machineType: Int? = null
    var parentId: Int? = null
    var level: Int? = null
    var type = 1

    override fun createPresenter(): QuotationPresenter {
        return QuotationPresenter(type)
    }

    override fun createAdapter(): FilterAdapter {
        return FilterAdapter(level)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These are read before super.onCreate, so createPresenter, which reads type, sees the
        // passed value if the base class builds the presenter during onCreate.
        machineType = intent.getIntExtra("machineType", -1)
        // -1 表示未指定机型
        machineType = machineType?.takeIf { it != -1 }

        type = intent.getIntExtra("type", 1)

        super.onCreate(savedInstanceState)
    }

    override fun initViews() {

        // Missing extras become -1, which loadPage later treats as "no filter".
        level = intent.getIntExtra("level", -1)
        parentId = intent.getIntExtra("parentId", -1)
        val select = intent.getStringExtra("select")
        val curLevels = JsonUtils.fromJsonList(select, FilterDTO::class.java)
        this.selectedItems.addAll(curLevels ?: mutableListOf())
        // Only levels 1 and 2 set a title; any other level keeps the layout's default.
        if (level == 1) {
            findViewById<CommonTitleView>(R.id.common_title).setTitle(
                "机器系列"
            )
        } else if (level == 2) {
            findViewById<CommonTitleView>(R.id.common_title).setTitle(
                "吨位"
            )
        }

        super.initViews()
    }

    override fun isSingleSelect(): Boolean {
        return true
    }

    override fun onResultSelected(result: String) {
        // The callback receives the serialized selectedItems list, not the result string passed
        // in.
        super.onResultSelected(result)
        callBack?.let {
            it(JsonUtils.toJson(selectedItems))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback is kept across a configuration change so the recreated activity can still
        // deliver it. Otherwise it is cleared so a later start without setCallBack cannot reach a
        // stale caller.
        if (!isChangingConfigurations) {
            callBack = null
        }
    }


    override fun loadPage(page: Int) {
        super.loadPage(page)
        // -1 表示未传入，此时不作为筛选条件
        presenter.loadMachineGroups(
            FilterParam(
                if (level != -1) level else null,
                if (parentId != -1) parentId else null,
                searchKeyword
            )
                .also {
                    // For example, with level 2 and parentId 5 the request is FilterParam(2, 5,
                    // keyword), while parentId -1 sends null instead. machineType is set
                    // separately and stays null when start got -1.
                    it.machineType = machineType

                }
        )

    }

}
