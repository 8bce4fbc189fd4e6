package com.lk.produce.function.contract.fragment

import android.view.LayoutInflater
import android.view.View
import com.example.mvpcore.BaseMvpFragment
import com.example.mvpcore.BasePresenter

/**
 * Inflates the same layout resource as CommissionFragment; initView binds nothing.
 */
class InvoiceInfoFragment : BaseMvpFragment<BasePresenter>() {
    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(2131427571, null)
    }

    override fun initView(view: View) {

    }
}
