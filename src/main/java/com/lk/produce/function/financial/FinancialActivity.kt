/*
 * Shows one fixed financial section, with a title and four icon-and-label entries, in a vertical
 * RecyclerView through FinancialAdapter. initViews first fills the in-memory list through
 * loadItems, then wires the layout manager and adapter, and hands that list to the adapter. Last,
 * it makes the status bar transparent with dark status icons. getLayoutId supplies the
 * activity_financial layout resource.
 */
package com.lk.produce.function.financial

import androidx.recyclerview.widget.LinearLayoutManager

import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.function.financial.adapter.FinancialAdapter
import com.lk.produce.function.financial.entity.FinancialEntity

import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_financial.*

class FinancialActivity : BaseMvpActivity<BasePresenter>() {
    // Assigned only in initViews; reading it before then throws
    // UninitializedPropertyAccessException.
    lateinit var adapter: FinancialAdapter

    // Each call to loadItems appends one more section, so calling it twice would show the same
    // section twice.
    val entities = mutableListOf<FinancialEntity>()

    override fun initViews() {
        // Runs before setNewInstance so entities already holds the section when it is handed to the adapter.
        loadItems()
        financial_rv.layoutManager = LinearLayoutManager(this)
        adapter = FinancialAdapter()
        financial_rv.adapter = adapter
        adapter.setNewInstance(entities)
        // The 0 is the status bar alpha, so the bar is fully transparent.
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    fun loadItems() {
        var entity = FinancialEntity(getString(R.string.financial_title1))
        var items = mutableListOf<FinancialEntity.FinancialItem>()
        // The list is attached before it is filled; because the entity holds this same list
        // object, the four adds below still show up in it.
        entity.items = items
        items.add(FinancialEntity.FinancialItem(R.drawable.financial_pro1, "现金流"))
        items.add(FinancialEntity.FinancialItem(R.drawable.financial_pro2, "损益表"))
        items.add(FinancialEntity.FinancialItem(R.drawable.financial_pro3, "财务数据"))
        items.add(FinancialEntity.FinancialItem(R.drawable.financial_pro4, "财务分析"))
        entities.add(entity)
    }

    override fun getLayoutId() = R.layout.activity_financial


}
