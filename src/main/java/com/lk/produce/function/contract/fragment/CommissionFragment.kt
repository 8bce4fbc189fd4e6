package com.lk.produce.function.contract.fragment

import android.view.LayoutInflater
import android.view.View
import com.example.mvpcore.BaseMvpFragment
import com.example.mvpcore.BasePresenter

/**
 * The layout is shown as inflated; initView binds nothing and no data is loaded.
 */
class CommissionFragment : BaseMvpFragment<BasePresenter>() {
    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(2131427571, null)
    }

    override fun initView(view: View) {

    }
}
