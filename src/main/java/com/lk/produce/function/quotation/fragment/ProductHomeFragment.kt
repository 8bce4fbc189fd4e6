/*
 * A home menu with three buttons, each opening a different product screen inside
 * FragmentContainerActivity and passing on the type this fragment received. initView registers the
 * buttons, and onClick maps the clicked button's id to the class name of the fragment to open.
 */
package com.lk.produce.function.quotation.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.common2.setSafeClickListener
import com.example.mvpcore.BaseMvpFragment
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.core.FragmentContainerActivity

class ProductHomeFragment : BaseMvpFragment<BasePresenter>(), View.OnClickListener {


    override fun initView(view: View) {
        requireView().findViewById<LinearLayout>(R.id.inventory_btn).setSafeClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.quotation_btn).setSafeClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.file_btn).setSafeClickListener(this)

    }

    override fun onClick(v: View) {
        val bundle = Bundle()
        // Forwards the type argument, defaulting to 1 when it is absent, so the opened screen
        // builds its presenter for the same type.
        bundle.putInt("type", arguments?.getInt("type", 1) ?: 1)
        // Ids other than the three buttons start nothing.
        when (v.id) {
            R.id.quotation_btn -> FragmentContainerActivity.start(activity,
                ProductFragment::class.java.name, bundle)
            R.id.file_btn -> FragmentContainerActivity.start(activity,
                ProductFileFragment::class.java.name, bundle)
            R.id.inventory_btn -> FragmentContainerActivity.start(activity,
                ProductStockFragment::class.java.name, bundle)
        }
    }

    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.product_home_fragment, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
