/*
 * Base for grid menu screens. initViews lays the RecyclerView out as a three-column grid, takes
 * the adapter and item list from the subclass hooks, and makes the status bar translucent in light
 * mode.
 */
package com.lk.produce.function.menu

import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import kotlinx.android.synthetic.main.activity_menu.*

abstract class MenuActivity<T : BasePresenter, K, V : BaseQuickAdapter<K, BaseViewHolder>> : BaseMvpActivity<T>() {

    // Assigned only in initViews, so reading it earlier throws.
    lateinit var adapter: V

    override fun getLayoutId(): Int {
        return R.layout.activity_menu
    }

    override fun initViews() {
        menu_rv.layoutManager = GridLayoutManager(this, 3)
        adapter = createAdapter()
        menu_rv.adapter = adapter
        adapter.setList(createItems())
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null)
        com.jaeger.library.StatusBarUtil.setLightMode(this)
    }

    abstract fun createAdapter(): V

    abstract fun createItems(): MutableList<K>

}
