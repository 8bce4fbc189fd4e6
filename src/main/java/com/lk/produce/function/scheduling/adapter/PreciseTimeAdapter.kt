/*
 * Binds rows of start and end times, each row with a title and two time fields that a date picker
 * fills in and that can be cleared. All rows share one DatePickerHelper. Tapping a time field
 * hands that view and its current Date tag to the picker, and the picker's callback writes the
 * chosen Date and its formatted text back into the view. Watchers on each holder catch every text
 * change, copy the trimmed text into the bound KeyWordsesDTO and toggle the matching clear button.
 * When editable is false, taps and clears do nothing.
 */
package com.lk.produce.function.scheduling.adapter

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.common2.SimpleTextWatcher
import app.common2.setSafeClickListener
import app.picker.DatePickerHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.scheduling.entity.ScheduleFilterResp.KeyWordsesDTO
import java.util.Calendar
import java.util.Date

class PreciseTimeAdapter(val activity: Activity, val editable: Boolean) : BaseQuickAdapter<KeyWordsesDTO, BaseViewHolder>(R.layout.item_precise_time, null) {

    // Selectable range: now until 100 years ahead
    private val datePicker = DatePickerHelper(activity, 0, Date(), Calendar.getInstance().apply {
        time = Date()
        add(Calendar.YEAR, 100)
    }.time, null, { _, _, _ -> refreshDateText() })

    private fun onStartTimeClick(v: View) {
        if (!editable) {
            return
        }
        // The view's tag holds the Date currently shown, so the picker opens on it; an empty field
        // with a null tag opens on the current moment.
        datePicker.setSelectDate(v as TextView, if (v.tag == null) Date() else v.tag as Date)
        datePicker.show()
    }

    private fun clearStartTime(holder: BaseViewHolder, v: View) {
        if (!editable) {
            return
        }
        // The tag is cleared along with the text so the next tap opens on now, not on the removed
        // date. Clearing the text fires StartTimeWatcher, which stores null in the item and hides
        // the clear button.
        holder.getView<TextView>(R.id.tv_precise_start_time).tag = null
        holder.getView<TextView>(R.id.tv_precise_start_time).text = null
    }

    private fun onEndTimeClick(v: View) {
        if (!editable) {
            return
        }
        datePicker.setSelectDate(v as TextView, if (v.tag == null) Date() else v.tag as Date)
        datePicker.show()
    }

    private fun clearEndTime(holder: BaseViewHolder, v: View) {
        if (!editable) {
            return
        }
        holder.getView<TextView>(R.id.tv_precise_end_time).tag = null
        holder.getView<TextView>(R.id.tv_precise_end_time).text = null
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(parent, viewType)
        holder.getView<View>(R.id.tv_precise_start_time).setSafeClickListener {
            onStartTimeClick(it)
        }
        holder.getView<View>(R.id.tv_clear_start_time).setSafeClickListener {
            clearStartTime(holder, it)
        }
        holder.getView<View>(R.id.tv_precise_end_time).setSafeClickListener {
            onEndTimeClick(it)
        }
        holder.getView<View>(R.id.tv_clear_end_time).setSafeClickListener {
            clearEndTime(holder, it)
        }
        // Watchers are attached here, once per holder, rather than in convert, so rebinding does
        // not stack several watchers on the same view.
        holder.getView<TextView>(R.id.tv_precise_start_time).addTextChangedListener(StartTimeWatcher(holder, this))
        holder.getView<TextView>(R.id.tv_precise_end_time).addTextChangedListener(EndTimeWatcher(holder, this))

        return holder
    }

    override fun convert(holder: BaseViewHolder, item: KeyWordsesDTO) {
        holder.getView<TextView>(R.id.tv_precise_time_title).text = item.localPreciseTitle
        // The tag keeps the parsed Date so a later tap reopens the picker on the stored time.
        holder.getView<TextView>(R.id.tv_precise_start_time).tag = item.localStartTime?.let { DatePickerHelper.parseDate(it) }
        // Setting the text fires StartTimeWatcher, which writes the same value back into the item
        // and sets this row's clear-button visibility.
        holder.getView<TextView>(R.id.tv_precise_start_time).text = item.localStartTime
        holder.getView<TextView>(R.id.tv_precise_end_time).tag = item.localEndTime?.let { DatePickerHelper.parseDate(it) }
        holder.getView<TextView>(R.id.tv_precise_end_time).text = item.localEndTime
    }

    fun isEditable() = editable

    fun refreshDateText() {
        // Writes to whichever view the picker holds as targetView: the Date goes into the tag that
        // later taps reopen on, and the new text fires that field's watcher, which saves it to the
        // item.
        datePicker.targetView?.tag = datePicker.selectData
        datePicker.targetView?.text = datePicker.formatDate()
    }

}

class StartTimeWatcher(private val holder: BaseViewHolder, private val adapter: PreciseTimeAdapter): SimpleTextWatcher() {
    override fun afterTextChanged(s: Editable?) {
        super.afterTextChanged(s)
        // adapterPosition is -1 (RecyclerView.NO_POSITION) while the holder is not bound to a row,
        // so the item list is written only for a live position.
        if(holder.adapterPosition != -1) {
            val time = s.toString().trim()
            // Text that is blank or only spaces is stored as null rather than as an empty string.
            adapter.data[holder.adapterPosition].localStartTime = if(TextUtils.isEmpty(time)) null else time
        }

        // With editable false, the clear button's visibility is left as the layout set it.
        if(adapter.isEditable()) {
            holder.getView<View>(R.id.tv_clear_start_time).visibility = if (s?.length ?: 0 > 0) View.VISIBLE else View.GONE
        }
    }
}

class EndTimeWatcher(private val holder: BaseViewHolder, private val adapter: PreciseTimeAdapter): SimpleTextWatcher() {
    override fun afterTextChanged(s: Editable?) {
        super.afterTextChanged(s)
        // Same flow as StartTimeWatcher, but for the end-time field and localEndTime.
        if(holder.adapterPosition != -1) {
            val time = s.toString().trim()
            adapter.data[holder.adapterPosition].localEndTime = if(TextUtils.isEmpty(time)) null else time
        }

        if(adapter.isEditable()) {
            holder.getView<View>(R.id.tv_clear_end_time).visibility = if (s?.length ?: 0 > 0) View.VISIBLE else View.GONE
        }
    }
}
