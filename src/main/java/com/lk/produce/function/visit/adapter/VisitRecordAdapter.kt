/*
 * Binds visit records to item_visit_record rows for the visit list, with one text view for each
 * field and the contact line built as styled text. convert sets every view on each bind, so a
 * reused row never keeps values from an earlier record. buildContactText colours only the
 * phone-number part of the contact line.
 */
package com.lk.produce.function.visit.adapter

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.visit.entity.VisitRecordResp
import com.chad.library.adapter.base.module.LoadMoreModule

class VisitRecordAdapter :
    BaseQuickAdapter<VisitRecordResp.ListDTO, BaseViewHolder>(R.layout.item_visit_record),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: VisitRecordResp.ListDTO) {
        val visitRecordCustomerNameTv = holder.getView<TextView>(R.id.visit_record_customer_name_tv)
        visitRecordCustomerNameTv.text = item.customerName
        val visitRecordArriveTmTv = holder.getView<TextView>(R.id.visit_record_arrive_tm_tv)
        visitRecordArriveTmTv.text = item.arriveTm
        val visitRecordLivingTmTv = holder.getView<TextView>(R.id.visit_record_living_tm_tv)
        visitRecordLivingTmTv.text = item.livingTm
        val visitRecordVehicleCodeTv = holder.getView<TextView>(R.id.visit_record_vehicle_code_tv)
        visitRecordVehicleCodeTv.text = item.vehicleCode
        // INVISIBLE rather than GONE keeps the view's space, so rows without a vehicle code keep
        // the same layout.
        visitRecordVehicleCodeTv.visibility =
            if (item.vehicleCode.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        val visitRecordInterfacePersonAndTelTv =
            holder.getView<TextView>(R.id.visit_record_interface_person_and_tel_tv)
        visitRecordInterfacePersonAndTelTv.text = buildContactText(item)
        val visitRecordInterfaceDepartmentTv =
            holder.getView<TextView>(R.id.visit_record_interface_department_tv)
        visitRecordInterfaceDepartmentTv.text = item.interfaceDepartment
        val visitRecordKindTv = holder.getView<TextView>(R.id.visit_record_kind_tv)
        visitRecordKindTv.text = item.kind
        val visitRecordCustomerCompanyNameTv =
            holder.getView<TextView>(R.id.visit_record_customer_company_name_tv)
        visitRecordCustomerCompanyNameTv.text = item.customerCompanyName
        val visitRecordMeetingRoomTv = holder.getView<TextView>(R.id.visit_record_meeting_room_tv)
        visitRecordMeetingRoomTv.text = item.meetingRoom
    }

    /**
     * Appends the phone after the person name and a space, then colours only the phone. For person
     * "A" and tel "123", start is 2 and the span covers positions 2 to 5.
     */
    fun buildContactText(item: VisitRecordResp.ListDTO): SpannableStringBuilder {
        val text = SpannableStringBuilder(item.interfacePerson + " ")
        val start = text.length
        text.append(item.interfaceTel)
        text.setSpan(
            ForegroundColorSpan(Color.parseColor("#53AADF")),
            start,
            text.length,
            0
        )
        return text
    }
}
