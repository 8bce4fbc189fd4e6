/*
 * A filter row that holds a start date and an end date, each shown as yyyy-MM-dd text with its own
 * clear icon. Both rows share one DatePickerHelper. Tapping a row points the helper at that row's
 * TextView and seeds it with the parsed current text, and the helper's listener writes the
 * formatted result back into whichever view it targets. Every text change, whether it comes from
 * the picker, a clear icon or setRange, updates the clear icon, calls the range callback with both
 * texts and then stores the text in startTime or endTime. The view must be created from an
 * Activity context.
 */
package com.lk.produce.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.picker.DatePickerHelper
import com.lk.produce.R
import app.common2.SimpleTextWatcher
import app.common2.setSafeClickListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class FilterTimePickView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private var startTimeView: TextView
    private var startTimeClearView: ImageView
    private var endTimeView: TextView
    private var endTimeClearView: ImageView
    /**
     * This is lateinit because the helper's listener refers to the helper itself. That lambda runs
     * only on a pick, after the assignment.
     */
    private lateinit var dateSelectHelper: DatePickerHelper

    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    private var onRangeChanged: ((startTime: String, endTime: String) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.filter_time_pick_layout, this)
        val titleView = findViewById<TextView>(R.id.title_tv)
        startTimeView = findViewById(R.id.start_time_tv)
        startTimeClearView = findViewById(R.id.start_time_close_tv)
        endTimeView = findViewById(R.id.end_time_tv)
        endTimeClearView = findViewById(R.id.end_time_close_iv)

        val a = context.obtainStyledAttributes(attrs, R.styleable.FilterTimePickView, defStyleAttr, 0)
        val titleString = a.getString(R.styleable.FilterTimePickView_ftpv_title_text)
        titleView.text = titleString ?: ""
        val startTimeHint = a.getString(R.styleable.FilterTimePickView_ftpv_start_time_hint)
        startTimeView.hint = startTimeHint
        val endTimeHint = a.getString(R.styleable.FilterTimePickView_ftpv_end_time_hint)
        endTimeView.hint = endTimeHint
        val showTag = a.getBoolean(R.styleable.FilterTimePickView_ftpv_show_tag, false)
        if (showTag) {
            findViewById<View>(R.id.tagTv).visibility = INVISIBLE
            findViewById<View>(R.id.start_rl).visibility = INVISIBLE
        }
        val showBottom = a.getBoolean(R.styleable.FilterTimePickView_ftpv_show_bottom_line, false)
        findViewById<View>(R.id.bottomLine).visibility = if (showBottom) VISIBLE else INVISIBLE
        a.recycle()

        val calendar = Calendar.getInstance()
        calendar.time = Date()
        // The latest selectable date is 100 years from now, and the initial selection is today.
        calendar.add(Calendar.YEAR, 100)

        // The cast requires an Activity context and fails for any other.
        dateSelectHelper = DatePickerHelper(context as Activity,
            selectData = Date(),
            endData = calendar.time,
            listener = { _, _, _ ->
                dateSelectHelper.targetView?.text = dateSelectHelper.formatDate()
            })

        val startRow = findViewById<View>(R.id.start_rl)
        startRow.setSafeClickListener {
            val selectDate = try {
                // Empty or malformed text makes parse throw, so the picker opens on today's date
                // instead.
                dateFormat.parse(startTimeView.text.toString()) ?: Date()
            } catch (e: Exception) {
                e.printStackTrace()
                Date()
            }
            // Retargets the shared helper so its listener writes into startTimeView.
            dateSelectHelper.setSelectDate(startTimeView, selectDate)
            dateSelectHelper.show()
        }
        startTimeClearView.setSafeClickListener {
            startTimeView.text = null
        }
        startTimeView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // The clear icon stays visible only while there is text. Clearing sets the text to
                // null, which fires this watcher again and hides the icon.
                startTimeClearView.visibility = if ((s?.length ?: 0) > 0) VISIBLE else GONE
                // The callback fires before startTime is updated, so reading startTime inside the
                // callback still gives the previous value.
                onRangeChanged?.invoke(startTimeView.text.toString(), endTimeView.text.toString())
                startTime = startTimeView.text.toString()
            }
        })

        val endRow = findViewById<View>(R.id.end_rl)
        endRow.setSafeClickListener {
            val selectDate = try {
                dateFormat.parse(endTimeView.text.toString()) ?: Date()
            } catch (e: Exception) {
                e.printStackTrace()
                Date()
            }
            // Same flow as the start row, but the helper now targets endTimeView.
            dateSelectHelper.setSelectDate(endTimeView, selectDate)
            dateSelectHelper.show()
        }
        endTimeClearView.setSafeClickListener {
            endTimeView.text = null
        }
        endTimeView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                endTimeClearView.visibility = if ((s?.length ?: 0) > 0) VISIBLE else GONE
                onRangeChanged?.invoke(startTimeView.text.toString(), endTimeView.text.toString())
                endTime = endTimeView.text.toString()
            }
        })
    }

    /**
     * These null initializers run after the init block. That works only because the watchers
     * attached there do not fire during init.
     */
    var startTime: String? = null
    var endTime: String? = null

    /**
     * The texts are set before the new callback is stored, so the initial values reach the
     * previous callback (none on the first call) and not this one. startTime and endTime are still
     * updated by the watchers.
     */
    fun setRange(startTime: String?, endTime: String?, onRangeChanged: ((startTime: String, endTime: String) -> Unit)? = null) {
        startTimeView.text = startTime
        endTimeView.text = endTime
        this.onRangeChanged = onRangeChanged
    }
}
