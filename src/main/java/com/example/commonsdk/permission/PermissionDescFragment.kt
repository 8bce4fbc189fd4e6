/*
 * Shows one permission's title and explanation. newInstance stores a PermissionInfo in the
 * fragment arguments under the "permission" key. initView reads it back, fills the title and
 * content text views, and plays a pop-in animation on the item container inside the layout that
 * createView inflates.
 */
package com.example.commonsdk.permission

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import com.example.commonsdk.R
import com.example.commonsdk.base.BaseFragment
import permissiondialog.PermissionInfo

class PermissionDescFragment : BaseFragment() {

    companion object {
        // 定制功能，根据不同的permission进行初始化
        @JvmStatic
        fun newInstance(permission: PermissionInfo): PermissionDescFragment {
            val bundle = Bundle()
            bundle.putSerializable("permission", permission)
            val fragment = PermissionDescFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(contentView: View) {
        // A missing or wrongly typed argument gives null here, so both text views get null text
        // instead of throwing.
        val permission: PermissionInfo? =
            arguments?.getSerializable("permission") as? PermissionInfo
        requireView().findViewById<TextView>(R.id.permission_desc_title_tv).text = permission?.title
        requireView().findViewById<TextView>(R.id.permission_desc_content_tv).text = permission?.content
        requireView().findViewById<LinearLayout>(R.id.permission_desc_item_ll)?.startAnimation(
            AnimationUtils.loadAnimation(
                activity,
                R.anim.ios_top_pop_in
            )
        )
    }

    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.permission_desc_layout, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
