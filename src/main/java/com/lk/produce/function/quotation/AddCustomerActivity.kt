/*
 * Shows the activity_customer_add layout as an MVP activity typed on the plain BasePresenter.
 */
package com.lk.produce.function.quotation

import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R

/**
 * 新增客户
 */
class AddCustomerActivity : BaseMvpActivity<BasePresenter>() {
    override fun initViews() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_customer_add
    }

}
