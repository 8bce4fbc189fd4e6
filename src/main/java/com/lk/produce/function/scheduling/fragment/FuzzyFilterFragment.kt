/*
 * Edits a fuzzy schedule filter made of a title, an arrive/leave date pair and a list of keyword
 * rows. initView reads the arguments that newInstance builds and copies any saved keywords into
 * keyWordList. It then moves the wordType 1 date entry into the two time fields and hands the
 * remaining rows to the adapter. keyWordList is shared by the adapter, the footer's add action and
 * the delete handler. buildFilterResp calls collectKeyWords, which puts the date range back at the
 * front as a wordType 1 keyword, and then either updates the saved response or creates a new one.
 */
package com.lk.produce.function.scheduling.fragment

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener
import com.example.mvpcore.BaseMvpFragment
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.function.scheduling.adapter.FuzzyFilterAdapter
import com.lk.produce.function.scheduling.entity.ScheduleFilterResp
import com.lk.produce.function.scheduling.entity.ScheduleFilterResp.KeyWordsesDTO
import app.common2.ListUtils
import app.common2.SimpleTextWatcher
import app.common2.setOnSafeClickListener
import app.common2.AppFacade
import filter.IFilterFragment
import kotlinx.android.synthetic.main.fragment_fuzzy_filter.*
import app.picker.DatePickerHelper
import java.util.Calendar
import java.util.Date

class FuzzyFilterFragment : BaseMvpFragment<BasePresenter>(), IFilterFragment {

    private lateinit var keywordAdapter: FuzzyFilterAdapter
    private lateinit var footView: View
    /**
     * 0 means the arrive field and any other value means the leave field; each click handler sets
     * it before showing the shared picker, so dateListener knows which field to fill.
     */
    private var pickTarget: Int = 0
    private lateinit var dateSelectHelper: DatePickerHelper
    private var filterResp: ScheduleFilterResp? = null
    /**
     * Defaults to true. When false, the date and title fields are disabled, no footer is added and
     * no default blank row is created.
     */
    private var isEdit: Boolean = true
    private var fromType: String? = null

    private val keyWordList = mutableListOf<KeyWordsesDTO>()
    private var arriveDate = Date()
    private var leaveDate = Date()

    /**
     * Writes the picked date both to the Date field and to the text, so the next time the picker
     * opens for that field it starts at this date.
     */
    private val dateListener = OnDatePickedListener { _, _, _ ->
        if (pickTarget == 0) {
            arriveDate = dateSelectHelper.selectData
            arrive_time_tv.text = dateSelectHelper.formatDate()
        } else {
            leaveDate = dateSelectHelper.selectData
            leave_time_tv.text = dateSelectHelper.formatDate()
        }
    }

    /**
     * Returns null when collectKeyWords rejects a half-filled date range, so callers must treat
     * null as not ready. A saved response is changed in place, with keyWords and keyWordses left
     * pointing at the same list; a new response carries the keywords in addParam with searchType
     * and type set to 1.
     */
    override fun buildFilterResp(): ScheduleFilterResp? {
        val keyWords = collectKeyWords() ?: return null
        val savedResp = filterResp
        if (savedResp != null) {
            savedResp.title = title_edt.text.toString().trim()
            savedResp.keyWords = keyWords.toMutableList()
            savedResp.keyWordses = savedResp.keyWords
            return savedResp
        }
        return ScheduleFilterResp().apply {
            searchType = 1
            type = 1
            addParam = keyWords.toMutableList()
        }
    }

    /**
     * The two field texts are joined by a comma, so "A" and "B" become "A,B"; restoreDateTexts
     * splits on that same comma.
     */
    private fun buildDateKeyWord(): KeyWordsesDTO {
        return KeyWordsesDTO().apply {
            wordType = 1
            wordRelation = 1
            keyWord = "${arrive_time_tv.text},${leave_time_tv.text}"
        }
    }

    // The date range keyword is shown in the time fields instead of the keyword list.
    private fun restoreDateTexts(view: View) {
        // Holds the last wordType 1 item seen. It is removed only after the loop, because removing
        // from keyWordList while iterating it would throw ConcurrentModificationException.
        var dateKeyWord: KeyWordsesDTO? = null
        for (item in keyWordList) {
            if (item.wordType == 1) {
                val keyword = item.keyWord
                // An empty keyword still marks the item as the date entry, and the fields keep
                // their current values.
                if (!TextUtils.isEmpty(keyword)) {
                    val parts = keyword.split(",")
                    // A part that fails to parse leaves its field and Date unchanged, while a
                    // missing part returns from the method at once.
                    val arriveStr = parts.getOrNull(0) ?: return
                    val parsedArrive = DatePickerHelper.parseDate(arriveStr)
                    if (parsedArrive != null) {
                        arriveDate = parsedArrive
                        arrive_time_tv.text = arriveStr
                    }
                    val leaveStr = parts.getOrNull(1) ?: return
                    val parsedLeave = DatePickerHelper.parseDate(leaveStr)
                    if (parsedLeave != null) {
                        leaveDate = parsedLeave
                        leave_time_tv.text = leaveStr
                    }
                }
                dateKeyWord = item
            }
        }
        if (dateKeyWord != null) {
            keyWordList.remove(dateKeyWord)
        }
    }

    /**
     * Each field opens the shared picker preset to its own Date. The watcher shows the clear icon
     * only while the text is non-empty, and tapping the icon empties the text, which hides the
     * icon again. Clearing the text does not reset arriveDate or leaveDate.
     */
    private fun bindDateListeners() {
        arrive_time_tv.setOnSafeClickListener {
            pickTarget = 0
            dateSelectHelper.setSelectDate(selectTime = arriveDate)
            dateSelectHelper.show()
        }
        arrive_time_tv.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                arrive_time_close_iv.visibility = if ((s?.length ?: 0) <= 0) View.GONE else View.VISIBLE
            }
        })
        arrive_time_close_iv.setOnSafeClickListener { arrive_time_tv.text = null }

        leave_time_tv.setOnSafeClickListener {
            pickTarget = 1
            dateSelectHelper.setSelectDate(selectTime = leaveDate)
            dateSelectHelper.show()
        }
        leave_time_tv.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                leave_time_close_iv.visibility = if ((s?.length ?: 0) <= 0) View.GONE else View.VISIBLE
            }
        })
        leave_time_close_iv.setOnSafeClickListener { leave_time_tv.text = null }
    }

    /**
     * Passing the cleared keyWordList to setList refreshes the adapter. The Date fields are not
     * reset, so the picker reopens at the last picked dates.
     */
    override fun reset() {
        title_edt.text = null
        arrive_time_tv.text = null
        leave_time_tv.text = null
        keyWordList.clear()
        keywordAdapter.setList(keyWordList)
    }

    /**
     * Accepts both dates or neither. If arrive is set and leave is empty, it shows
     * input_leave_time and returns null. If both are set, the date keyword goes at index 0,
     * followed by the rows whose keyWord is non-empty; rows left blank are dropped.
     */
    override fun collectKeyWords(): List<KeyWordsesDTO>? {
        if (TextUtils.isEmpty(arrive_time_tv.text.toString()) && !TextUtils.isEmpty(leave_time_tv.text.toString())) {
            AppFacade.showMessageRes(activity, R.string.input_arrive_time)
            return null
        } else if (!TextUtils.isEmpty(arrive_time_tv.text.toString()) && TextUtils.isEmpty(leave_time_tv.text.toString())) {
            AppFacade.showMessageRes(activity, R.string.input_leave_time)
            return null
        }

        val collected = mutableListOf<KeyWordsesDTO>()
        if (!TextUtils.isEmpty(arrive_time_tv.text.toString()) && !TextUtils.isEmpty(leave_time_tv.text.toString())) {
            collected.add(0, buildDateKeyWord())
        }

        val rest = keyWordList.filter { !TextUtils.isEmpty(it.keyWord) }
        collected.addAll(rest)
        return collected
    }


    override fun initView(view: View) {
        val args = arguments
        filterResp = args?.getParcelable("data")
        isEdit = args?.getBoolean("isEdit", true) ?: true
        fromType = args?.getString("fromType")

        // Only a saved filter with searchType 1 contributes keywords; any other filter starts with
        // an empty list.
        if (filterResp?.searchType == 1) {
            val keywords: List<KeyWordsesDTO> = filterResp?.keyWordses ?: listOf()
            keyWordList.addAll(keywords)
        }
        // The title row applies only to the "searchKeyword" source and is visible only when a
        // saved filter was passed in.
        if (fromType == "searchKeyword") {
            title_lay.setVisibility(if (filterResp != null) View.VISIBLE else View.GONE)
            title_edt?.setText(filterResp?.title)
        }

        if (!isEdit) {
            arrive_time_tv.isEnabled = false
            leave_time_tv.isEnabled = false
            title_edt.isEnabled = false
        }
        // Has to run before the adapter receives keyWordList, so the date entry never appears as a
        // keyword row.
        restoreDateTexts(view)


        // The picker range runs from now to 100 years ahead, with now as the initial selection.
        val start = Date()
        val calendar = Calendar.getInstance().apply { time = Date() }
        calendar.add(Calendar.YEAR, 100)
        val end = calendar.time
        dateSelectHelper =
            DatePickerHelper(activity, selectData = start, endData = end, listener = dateListener)
        bindDateListeners()

        task_rv.layoutManager = LinearLayoutManager(activity)
        task_rv.itemAnimator = null
        task_rv.isNestedScrollingEnabled = false
        // Adds top spacing to every row, and bottom spacing only to the row at index
        // keyWordList.size - 1.
        task_rv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                position: Int,
                parent: RecyclerView,
            ) {
                super.getItemOffsets(outRect, position, parent)
                if (position != RecyclerView.NO_POSITION) {
                    outRect.top = resources.getDimensionPixelSize(R.dimen.size_10)
                    if (position == keyWordList.size - 1) {
                        outRect.bottom = resources.getDimensionPixelOffset(R.dimen.size_10)
                    }
                }
            }
        })

        footView = LayoutInflater.from(activity)
            .inflate(2131427659, task_rv, false)
        // Appends a blank row and refreshes the adapter. The scroll is posted so it runs after
        // layout has measured the new row, taking the view to the bottom of the scroll content.
        footView.setOnSafeClickListener {
            keyWordList.add(KeyWordsesDTO())
            keywordAdapter.setList(keyWordList)
            fuzzy_scroll_view.post {
                fuzzy_scroll_view.smoothScrollTo(0, fuzzy_scroll_view.getChildAt(0).measuredHeight)
            }
        }
        // An editable form with no keywords starts with one blank row of wordType 2 and relation
        // 1; collectKeyWords drops that row unless it is filled in.
        if (isEdit && ListUtils.isEmpty(keyWordList)) {
            keyWordList.add(KeyWordsesDTO().apply {
                wordType = 2
                wordRelation = 1
            })
        }

        keywordAdapter = FuzzyFilterAdapter(activity, isEdit)
        task_rv.adapter = keywordAdapter
        keywordAdapter.setList(keyWordList)
        if (isEdit) {
            keywordAdapter.addFooterView(footView)
        }

        // Clicks at a position with no adapter item are ignored. A delete removes the row at the
        // same position from keyWordList and from the adapter.
        keywordAdapter.setOnItemChildClickListener { adapter, childView, position ->
            val item = adapter.getItemOrNull(position)
            if (item == null) return@setOnItemChildClickListener
            if (childView.id == R.id.keyword_delete_iv) {
                keyWordList.removeAt(position)
                keywordAdapter.removeAt(position)
            }
        }
    }

    /**
     * Inflates with a null parent, so the root view is not attached here.
     */
    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_fuzzy_filter, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Copies the "data", "isEdit" (default true) and "fromType" extras from the Intent into
         * the arguments, which initView reads back with the same keys and defaults.
         */
        fun newInstance(intent: Intent): Fragment {
            val fragment: Fragment = FuzzyFilterFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", intent.getParcelableExtra("data"))
            bundle.putBoolean("isEdit", intent.getBooleanExtra("isEdit", true))
            bundle.putString("fromType", intent.getStringExtra("fromType"))
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
