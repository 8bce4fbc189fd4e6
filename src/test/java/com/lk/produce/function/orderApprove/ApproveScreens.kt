package com.lk.produce.function.orderApprove

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lk.produce.R
import com.lk.produce.function.contract.ErpLogin
import com.lk.produce.function.orderApprove.entity.ApproveOptDTO
import com.lk.produce.function.orderApprove.fragment.ApproveShipmentFragment
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer
import testutil.StandIn

/** The approval screens as a user works them. */
object ApproveScreens {
    /** A tap after the safe-click interval of the previous one. */
    fun tap(v: View) = tapShown { v }

    /** The same, on the view [find] gives as the screen stands at the tap (a list rebuilt meanwhile drops older rows' taps). */
    fun tapShown(find: () -> View?) {
        val end = System.currentTimeMillis() + 350
        StandIn.awaitMain { System.currentTimeMillis() > end && find() != null }
        find()!!.performClick()
    }

    fun pordStatus(prodId: Int) = StubServer.store().table("approveDetails")
        .first { it.getAsJsonObject("pord").get("id").asInt == prodId }.getAsJsonObject("pord").get("status").asInt

    /** The detail as the list opens it (the row's JSON), with the first shipment's tab shown. */
    fun openDetail(orderId: Int): Pair<ApproveDetailActivity, ApproveShipmentFragment> {
        val row = StubServer.store().find("approvals", "orderId", orderId).toString()
        val detail = Robolectric.buildActivity(ApproveDetailActivity::class.java,
            Intent().putExtra("data", row).putExtra("selectIndex", 0)).setup().get()
        StandIn.awaitMain(20_000) { detail.supportFragmentManager.fragments.any { it is ApproveShipmentFragment && it.view != null } }
        val fragment = detail.supportFragmentManager.fragments.first { it is ApproveShipmentFragment } as ApproveShipmentFragment
        StandIn.awaitMain(20_000) { ErpLogin.texts(fragment.requireView()).isNotEmpty() && options(fragment).isNotEmpty() }
        return detail to fragment
    }

    private fun optionList(fragment: ApproveShipmentFragment) = fragment.requireView().findViewById<RecyclerView>(R.id.process_opt_rv)

    fun options(fragment: ApproveShipmentFragment): List<ApproveOptDTO> =
        (optionList(fragment).adapter as? BaseQuickAdapter<*, *>)?.data?.map { it as ApproveOptDTO } ?: emptyList()

    /** Taps the option with that title on the option bar and confirms its dialog. */
    fun chooseOption(fragment: ApproveShipmentFragment, title: Int) {
        StandIn.awaitMain { options(fragment).any { it.title == title && it.isSelected } }
        val rv = optionList(fragment)
        val index = options(fragment).indexOfFirst { it.title == title }
        rv.scrollToPosition(index)
        val before = ShadowAlertDialog.getLatestAlertDialog()
        // The bar is built again when the process answers; the tap goes to the option as it is shown then.
        tapShown { rv.findViewHolderForAdapterPosition(index)?.itemView }
        confirm(before)
    }

    /** Confirms the dialog that opened after [before] (the one a tap just asked for). */
    fun confirm(before: AlertDialog? = null) {
        StandIn.awaitMain { ShadowAlertDialog.getLatestAlertDialog()?.let { it !== before && it.isShowing } == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.awaitMain { true }
    }

    /** Fills the two required fields and starts the production approval from the option bar. */
    fun startProductionApproval(fragment: ApproveShipmentFragment) {
        fragment.requireView().findViewById<EditText>(R.id.machine_use_address_edt).setText("深圳宝安")
        fragment.requireView().findViewById<EditText>(R.id.transform_method_edt).setText("陆运")
        chooseOption(fragment, R.string.add_shipment_approve)
    }

    fun latestAlert(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
}
