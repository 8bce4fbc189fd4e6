/*
 * Finance menu screen that feeds the shared grid menu three icon-and-label entries. Its adapter's
 * click handler opens CashActivity, ProfitLossActivity or FinancialDataActivity, chosen by the
 * tapped cell's position. The base class calls createAdapter and createItems from initViews.
 */
package com.lk.produce.function.menu

import android.content.Intent
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.function.financial.CashActivity
import com.lk.produce.function.financial.FinancialDataActivity
import com.lk.produce.function.financial.ProfitLossActivity
import com.lk.produce.function.financial.adapter.FinancialAdapter
import com.lk.produce.function.financial.entity.FinancialEntity
import kotlinx.android.synthetic.main.activity_menu.*

class FinancialActivity : MenuActivity<BasePresenter, FinancialEntity.FinancialItem, FinancialAdapter>() {

    // super builds the grid, adapter and item list first; the title is then set on the shared
    // layout.
    override fun initViews() {
        super.initViews()
        common_title.setTitle(getString(R.string.finance_center))
    }

    override fun createItems(): MutableList<FinancialEntity.FinancialItem> {
        // The order here must match the position branches in createAdapter, because position 0 is
        // the first entry added.
        val items = mutableListOf<FinancialEntity.FinancialItem>()
        items.add(FinancialEntity.FinancialItem(R.drawable.financial_icon, "现金流"))
        items.add(FinancialEntity.FinancialItem(R.drawable.financial_icon3, "损益表"))
        items.add(FinancialEntity.FinancialItem(R.drawable.financial_icon2, "财务数据"))
        return items
    }

    override fun createAdapter(): FinancialAdapter {
        val adapter = FinancialAdapter()
        // Positions outside 0 to 2 match no branch and do nothing.
        adapter.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> startActivity(Intent(this, CashActivity::class.java))
                1 -> startActivity(Intent(this, ProfitLossActivity::class.java))
                2 -> startActivity(Intent(this, FinancialDataActivity::class.java))
            }
        }
        return adapter
    }
}
