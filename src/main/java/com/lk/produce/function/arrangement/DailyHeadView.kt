/*
 * Inflates a daily-report header layout into this vertical LinearLayout and fills it from one
 * WorkDailyItem. The init block first rolls the calendar field back to Monday of the current week
 * and then inflates the layout, so headView exists before bindItem is called. bindItem sets the
 * date, weekday, message text and time. It then splits the item's attached files by type into
 * pictures, videos and other files, and shows each group in its own RecyclerView. Each list keeps
 * its adapter across calls, so the same view can be rebound to a different item.
 */
package com.lk.produce.function.arrangement

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.commonsdk.GridSpacingItemDecoration
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.function.arrangement.adapter.WorkDailyAdapter
import com.lk.produce.function.arrangement.entity.WorkDailyItem
import com.lk.produce.function.arrangement.entity.WorkMsgFileItem
import java.text.SimpleDateFormat
import java.util.Calendar
import app.common2.ListUtils

class DailyHeadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned in initView during construction; bindItem looks up every child view through it.
     */
    lateinit var headView: View
    /**
     * Rolled back by init to Monday of the current week at 01:00:00.000.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Parses only the leading date of msgDate; DateFormat.parse stops once the pattern is matched,
     * so a trailing time does not make it fail.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    private val smallSpacing = resources.getDimensionPixelSize(R.dimen.rv_decoration_width)
    /**
     * Wider gap, applied only to picture grids holding more than four images.
     */
    private val largeSpacing = resources.getDimensionPixelSize(R.dimen.dp_16)

    init {
        // Move the calendar back to Monday of the current week, 01:00:00.000
        val day = calendar[Calendar.DAY_OF_WEEK] - 1
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so day is 0 on Sunday and 1 on Monday.
        // Sunday maps to 6 and any other day to day - 1; for example, Wednesday gives day 3 and
        // steps back 2 days.
        val daysSinceMonday = if (day == 0) 6 else day - 1
        calendar.add(Calendar.DAY_OF_YEAR, -daysSinceMonday)
        calendar[Calendar.HOUR_OF_DAY] = 1
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        // Inflates headView here so it is ready before any bindItem call.
        initView(context)
    }

    fun bindItem(item: WorkDailyItem) {
        val msgDate = item.msgDate
        // Keeps the text before the first space, so a value holding a date followed by a time
        // shows only the date; a null msgDate yields an empty string and hides the day label.
        val dateText = msgDate?.split(" ")?.getOrNull(0).orEmpty()
        headView.findViewById<TextView>(R.id.dayTv).apply {
            text = dateText
            visibility = if (dateText.isEmpty()) View.GONE else View.VISIBLE
        }
        val weekdayTv = headView.findViewById<TextView>(R.id.weekdayTv)
        try {
            // A null or unparseable msgDate throws here, and the catch below hides the weekday
            // label instead of failing the whole bind.
            val date = dateFormat.parse(item.msgDate)
            val sCal = Calendar.getInstance()
            sCal.time = date
            sCal[Calendar.HOUR_OF_DAY] = 1
            sCal[Calendar.MINUTE] = 0
            sCal[Calendar.SECOND] = 0
            sCal[Calendar.MILLISECOND] = 0
            sCal.compareTo(calendar)
            weekdayTv.text = getWeekdayText(sCal)
            weekdayTv.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
            weekdayTv.visibility = View.GONE
        }
        headView.findViewById<TextView>(R.id.contentTv).text = item.msg
        headView.findViewById<TextView>(R.id.timeTv).text = item.createTm

        val picFiles = mutableListOf<WorkMsgFileItem>()
        val videoFiles = mutableListOf<WorkMsgFileItem>()
        val files = mutableListOf<WorkMsgFileItem>()
        // Type 1 goes to pictures, 2 to videos and 3 to other files; any other type is dropped,
        // and a null list leaves all three groups empty.
        item.msgFiles?.forEach { file ->
            when (file.type) {
                1 -> picFiles.add(file)
                2 -> videoFiles.add(file)
                3 -> files.add(file)
            }
        }

        val picRv = headView.findViewById<RecyclerView>(R.id.recyclerView3)
        if (!ListUtils.isEmpty(picFiles)) {
            picRv.visibility = View.VISIBLE
            if (picRv.adapter !is WorkDailyAdapter.PicAdapter) {
                // One or two pictures use two columns and three or more use three; more than four
                // switch to the larger spacing. For example, five pictures give three columns with
                // largeSpacing.
                val spanCount = if (picFiles.size <= 2) 2 else 3
                val spacing = if (picFiles.size > 4) largeSpacing else smallSpacing
                picRv.layoutManager = GridLayoutManager(context, spanCount)
                picRv.addItemDecoration(
                    GridSpacingItemDecoration(spanCount, spacing, spacing, false)
                )
                val adapter = WorkDailyAdapter.PicAdapter()
                picRv.adapter = adapter
                adapter.setList(picFiles)
            } else {
                val spanCount = if (picFiles.size <= 2) 2 else 3
                val spacing = if (picFiles.size > 4) largeSpacing else smallSpacing
                // The layout manager is rebuilt on every bind because the column count can change
                // with the new picture count.
                picRv.layoutManager = GridLayoutManager(context, spanCount)
                // Removes the decoration added by the previous bind so spacing does not pile up;
                // only the first decoration is removed.
                if (picRv.itemDecorationCount >= 1) {
                    picRv.removeItemDecoration(picRv.getItemDecorationAt(0))
                }
                picRv.addItemDecoration(
                    GridSpacingItemDecoration(spanCount, spacing, spacing, false)
                )
                val adapter = picRv.adapter as WorkDailyAdapter.PicAdapter
                adapter.setList(picFiles)
            }
        } else {
            // For an empty group the list is hidden and any existing adapter is emptied, so
            // pictures from a previous item are not kept.
            picRv.visibility = View.GONE
            (picRv.adapter as? WorkDailyAdapter.PicAdapter)?.setList(
                mutableListOf<WorkMsgFileItem>()
            )
        }

        val videoRv = headView.findViewById<RecyclerView>(R.id.recyclerView2)
        if (!ListUtils.isEmpty(videoFiles)) {
            videoRv.visibility = View.VISIBLE
            if (videoRv.adapter !is WorkDailyAdapter.VideoAdapter) {
                videoRv.layoutManager = LinearLayoutManager(context)
                // Item animations are turned off for this list.
                videoRv.itemAnimator = null
                videoRv.addItemDecoration(
                    LinearItemDecoration(0, smallSpacing, 0, 0, true)
                )
                // getVideoType returns 0 for every item, so the adapter is always created with
                // video type 0.
                val adapter = WorkDailyAdapter.VideoAdapter(getVideoType(item))
                videoRv.adapter = adapter
                adapter.setList(videoFiles)
            } else {
                val adapter = videoRv.adapter as WorkDailyAdapter.VideoAdapter
                // Reuses the existing adapter and passes the type together with the new list
                // instead of creating a new adapter.
                adapter.updateVideos(getVideoType(item), videoFiles)
            }
        } else {
            videoRv.visibility = View.GONE
            (videoRv.adapter as? WorkDailyAdapter.VideoAdapter)?.setList(
                mutableListOf<WorkMsgFileItem>()
            )
        }

        if (!ListUtils.isEmpty(files)) {
            // Visibility is toggled on the flLay container rather than on the file list itself.
            headView.findViewById<View>(R.id.flLay).visibility = View.VISIBLE
            val fileRv = headView.findViewById<RecyclerView>(R.id.recyclerView1)
            if (fileRv.adapter !is WorkDailyAdapter.FileAdapter) {
                fileRv.layoutManager = LinearLayoutManager(context)
                fileRv.itemAnimator = null
                fileRv.addItemDecoration(LinearItemDecoration(0, 0, 0, 0, true))
                val adapter = WorkDailyAdapter.FileAdapter()
                fileRv.adapter = adapter
                adapter.setList(files)
            } else {
                val adapter = fileRv.adapter as WorkDailyAdapter.FileAdapter
                adapter.setList(files)
            }
        } else {
            headView.findViewById<View>(R.id.flLay).visibility = View.GONE
            (headView.findViewById<RecyclerView>(R.id.recyclerView1).adapter as? WorkDailyAdapter.FileAdapter)?.setList(
                mutableListOf<WorkMsgFileItem>()
            )
        }
    }

    /**
     * Maps DAY_OF_WEEK to a short Chinese weekday label; any unmatched value, which for a valid
     * calendar is only Sunday, falls to the last label.
     */
    private fun getWeekdayText(calendar: Calendar): String {
        return when (calendar[Calendar.DAY_OF_WEEK]) {
            Calendar.MONDAY -> "周一"
            Calendar.TUESDAY -> "周二"
            Calendar.WEDNESDAY -> "周三"
            Calendar.THURSDAY -> "周四"
            Calendar.FRIDAY -> "周五"
            Calendar.SATURDAY -> "周六"
            else -> "周日"
        }
    }

    private fun initView(context: Context) {
        // Inflated with attachToRoot false and then added explicitly, so the header becomes this
        // layout's child once.
        headView = LayoutInflater.from(context)
            .inflate(R.layout.work_daily_detail_head_view, this, false)
        orientation = VERTICAL
        addView(headView)
    }

    /**
     * Ignores item and returns 0.
     */
    private fun getVideoType(item: WorkDailyItem): Int {
        return 0
    }

}
