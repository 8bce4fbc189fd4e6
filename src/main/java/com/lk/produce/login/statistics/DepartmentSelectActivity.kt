/*
 * Lets the user pick departments from a list passed in through the "data" extra and returns the
 * picks to the caller. Tapping a row flips that bean's isSelected flag. The submit button then
 * gathers the flagged beans from departments and returns them with RESULT_OK. The "type" value
 * from the launching intent is sent back unchanged. Callers should use start, which launches
 * through an ActivityResultLauncher so the result reaches them.
 */
package com.lk.produce.login.statistics

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.login.entity.DepartBean
import com.lk.produce.login.statistics.adapter.DepartmentAdapter
import com.lk.produce.widget.StateRecyclerView
import app.common2.setSafeClickListener
import app.common2.showCenteredMessage
import com.jaeger.library.StatusBarUtil
import java.util.ArrayList

/***
 * 部门选择页面
 */
class DepartmentSelectActivity : BaseMvpActivity<BasePresenter>() {
    private lateinit var departments: MutableList<DepartBean>

    override fun getLayoutId() = R.layout.activity_department_select

    @Suppress("UNCHECKED_CAST")
    override fun initViews() {
        // The cast checks only that the extra is a List, not its element type, hence the
        // suppression. A missing or differently typed extra becomes an empty list.
        val departmentDtos =
            intent.getSerializableExtra("data") as? List<DepartBean>
        departments = departmentDtos?.toMutableList() ?: mutableListOf()
        val adapter = DepartmentAdapter().also {
            it.setOnItemClickListener(SelectToggleListener())
        }
        val spaceVal = resources.getDimensionPixelSize(R.dimen.common_4)
        findViewById<StateRecyclerView>(R.id.state_rv).setAdapterWithDecoration(adapter,
            LinearItemDecoration(0, spaceVal, 0, 0, true)
        )
        adapter.setList(departments)

        findViewById<TextView>(R.id.submit_tv).setSafeClickListener {
            // Collecting into an ArrayList keeps the result Serializable, so putExtra stores it
            // under "data".
            val selected = departments.filterTo(ArrayList()) {
                it.isSelected
            }
            if (selected.isEmpty()){
                showCenteredMessage("至少选择一项")
                return@setSafeClickListener
            }
            val intent = Intent()
            intent.putExtra("data", selected)
            // The caller's "type" is echoed back, defaulting to 0 if it was never set.
            intent.putExtra("type", this@DepartmentSelectActivity.intent.getIntExtra("type",0))
            setResult(RESULT_OK, intent)
            finish()
        }

        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    class SelectToggleListener : OnItemClickListener {
        override fun onItemClick(
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            // Positions that no longer map to an item are ignored.
            val item = adapter.getItemOrNull(position) as? DepartBean ?: return
            item.isSelected = !item.isSelected
            // The row is rebound so it shows the new selection state.
            adapter.notifyItemChanged(position)
        }
    }

    companion object {
        fun start(context: Context, resultLauncher: ActivityResultLauncher<Intent>,data: ArrayList<DepartBean>, type: Int) {
            val intent = Intent(context, DepartmentSelectActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("type", type)
            resultLauncher.launch(intent)
        }
    }
}
