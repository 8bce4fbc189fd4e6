/*
 * Shows one contract order across eight tabbed pages. start passes the order as a JSON string
 * under the "data" extra. initViews parses it back into an OrderItemDTO and only then builds the
 * ViewPager, whose adapter receives that order and the tab titles. It then links the TabLayout to
 * the pager and sets up the status bar.
 */
package com.lk.produce.function.contract

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.google.android.material.tabs.TabLayout
import com.lk.produce.R
import com.lk.produce.function.contract.adapter.DetailPageAdapter
import com.lk.produce.function.contract.entity.OrderItemDTO
import com.jaeger.library.StatusBarUtil
import app.common2.JsonUtils

class ContractDetailActivity: BaseMvpActivity<BasePresenter>() {
    companion object {
        /**
         * Callers must pass the order already serialized to JSON, since initViews reads it back
         * from this extra as an OrderItemDTO.
         */
        fun start(context: Context, jsonData :String){
            val intent = Intent(context, ContractDetailActivity::class.java)
            intent.putExtra("data", jsonData)
            context.startActivity(intent)
        }
    }

    private var orderItem : OrderItemDTO? = null
    private val viewCache = mutableMapOf<Int, View>()

    private fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * The array's size sets both the number of pages and the offscreen limit, so each added title
     * adds a page that is also kept alive.
     */
    private val tabTitles = arrayOf("基本信息","合同明细","合同文件","出机明细","退货明细","历史版本","留言","机型收款信息")

    override fun initViews() {
        // Must run before setupViewPager, which hands orderItem to the adapter.
        orderItem = JsonUtils.fromJson(intent.getStringExtra("data"), OrderItemDTO::class.java)
        setupViewPager()
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun getLayoutId(): Int = 2131427393

    /**
     * Setting the offscreen limit to the title count keeps every page created once loaded.
     * setupWithViewPager then takes the tab labels from the adapter.
     */
    private fun setupViewPager() {
        (findViewCached(R.id.view_pager) as ViewPager).adapter =
            DetailPageAdapter(this, supportFragmentManager, tabTitles.toList(), orderItem)
        (findViewCached(R.id.view_pager) as ViewPager).offscreenPageLimit = tabTitles.size

        (findViewCached(R.id.tab_layout) as TabLayout).apply {
            setupWithViewPager((findViewCached(R.id.view_pager) as ViewPager))
            // 设置Tab选中监听
            addOnTabSelectedListener(TabSelectionListener())
        }
    }
}
