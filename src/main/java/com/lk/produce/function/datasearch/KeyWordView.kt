/*
 * A search panel for keywords that wraps views already inflated in itemView, sends search and
 * delete requests through DataSearchPresenter and shows the returned page of keywords in a paged
 * list. Typing in the field, or giving it focus, schedules one search 200 ms later; each new
 * keystroke cancels the pending one, so only the last text is sent. Results come back through
 * appendEntity, which replaces the list on page 1 and appends on later pages. Later pages are
 * fetched when the adapter asks for more. Hiding the panel cancels any pending search, empties the
 * list and reports the close to dismissListener.
 */
package com.lk.produce.function.datasearch

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common2.AppUtils
import app.common2.SimpleTextWatcher
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.datasearch.adapter.SearchKeyWordAdapter
import com.lk.produce.function.datasearch.entity.DataSearchSelectParams
import com.lk.produce.function.datasearch.entity.DeteleParams
import com.lk.produce.function.datasearch.entity.SearchKeyWordEntity
import com.lk.produce.function.datasearch.presenter.DataSearchPresenter
import com.lk.produce.widget.StateRecyclerView

class KeyWordView internal constructor(
    activity: Activity,
    private val itemView: View,
    queryType: Int,
    dataPresenter: DataSearchPresenter,
    private val dismissListener: DialogInterface.OnDismissListener
) {
    private val searchEdit: EditText = itemView.findViewById(R.id.et_select)
    private val clearLayout: LinearLayout = itemView.findViewById(R.id.ll_close)
    private val cancelButton: TextView = itemView.findViewById(R.id.bt_cancel)
    private val actionText: TextView? = itemView.findViewById(R.id.actionText)
    private val keywordLayout: RelativeLayout = itemView.findViewById(R.id.keyword_rl)
    private val recyclerView: StateRecyclerView = itemView.findViewById(R.id.keyword_rv)

    /**
     * Backed by keyWords, so every change to that list has to be pushed back through
     * recyclerView.setData.
     */
    private val adapter: SearchKeyWordAdapter
    private var pageNum = 1
    private val pageSize = 40
    /**
     * Total number of matches reported by the last response; loadNextPage compares it with the
     * pages already requested.
     */
    private var totalCount = 0
    /**
     * The trimmed text of the last search sent. The watcher compares new text with it so that the
     * same search is not sent twice.
     */
    private var keyWord = ""


    private val keyWords: MutableList<SearchKeyWordEntity.ListDTO> = ArrayList()
    /**
     * True only while onCancelClick is clearing the field, so callers can tell a cancel apart from
     * the user deleting the text.
     */
    private var clearing = false
    private val handler = Handler(Looper.getMainLooper())

    // A single Runnable instance, so that removeCallbacks can cancel a pending search
    private val loadTask = Runnable {
        keyWord = searchEdit.text.toString().trim()
        val searchParams = DataSearchSelectParams()
        searchParams.keyWord = keyWord
        searchParams.pageNum = pageNum
        searchParams.pageSize = pageSize
        searchParams.queryType = queryType
        dataPresenter.searchKeyWords(searchParams)
    }
    private val textWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(editable: Editable) {
            // Comparing the trimmed text means that adding only spaces to the same word does not
            // start a new search.
            val isSameKeyWord: Boolean = editable.toString().trim() == keyWord
            // A new word resets to page 1 and replaces the pending search, so fast typing sends
            // one request 200 ms after the last key.
            if (!isSameKeyWord && editable.isNotEmpty()) {
                setPanelVisible(true)
                pageNum = 1
                handler . removeCallbacks (loadTask)
                handler . postDelayed (loadTask, 200)
            } else if (editable.toString().isEmpty()) {
                // Empty text closes the panel but leaves the keyboard open, since the user is
                // still editing.
                updatePanel(false,false)
            }
        }
    }

    init {
        recyclerView . recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any drag or fling of the list hides the keyboard so that it does not cover the
                // results.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    AppUtils.setKeyboardVisible(false, searchEdit)
                }
            }
        })
        adapter = SearchKeyWordAdapter(this, R.layout.item_keyword, keyWords, LoginHelper.editPermission)
        recyclerView.setAdapterWithDecoration(adapter, object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                super.getItemOffsets(outRect, itemPosition, parent)
                outRect.top = parent.resources.getDimensionPixelSize(R.dimen.y14)
            }
        })
        this.adapter.loadMoreModule.setOnLoadMoreListener {
            // 下拉加载更多事件
            loadNextPage()
        }
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if (view.id == R.id.iv_delete) {
                    // A stale position or a missing keyword returns without sending a delete.
                    val listDTO = keyWords.getOrNull(position)
                    val keyWord = listDTO?.keyWord ?: return
                    val deleteParams = DeteleParams()
                    deleteParams.keyWord = keyWord
                    dataPresenter.deleteKeyword(deleteParams)
                }
            }
        })
        adapter.setOnItemClickListener { adapter, view, position -> onKeywordClick(adapter, view, position) }
        this . searchEdit .setOnFocusChangeListener{v: View, hasFocus: Boolean -> onSearchFocusChanged(v, hasFocus) }
        searchEdit.setOnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? -> onSearchEditorAction(v, actionId, event) }
        clearLayout.setOnClickListener { v: View? -> onClearClick(v) }
        cancelButton.setOnClickListener { v: View? -> onCancelClick(v) }


    }

    /**
     * 下拉加载更多事件
     */
    private fun loadNextPage() {
        // Example: with pageSize 40, pageNum 2 and totalCount 75, 80 >= 75, so loading stops. With
        // totalCount 100, pageNum becomes 3 and the search runs at once, without the 200 ms delay.
        if (pageSize * pageNum >= totalCount) {
            adapter.loadMoreModule.loadMoreEnd()
            return
        }
        pageNum++
        loadTask.run()
    }

    /**点击关键字*/
    private fun onKeywordClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val keyword: String =
            keyWords.getOrNull(position)?.keyWord ?: ""
        // If the watcher is attached, setText may schedule a search. The setPanelVisible() call
        // that follows cancels it and closes the panel.
        searchEdit.setText(keyword)
        searchEdit.setSelection(keyword.length)
        setPanelVisible()
    }

    /**搜索框焦点改变*/
    private fun onSearchFocusChanged(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            setPanelVisible(true)
            // Gaining focus searches right away with the current text, even if it is empty. Losing
            // focus detaches the watcher, so text set in code while the field is unfocused starts
            // no search.
            pageNum = 1
            handler.removeCallbacks(loadTask)
            handler.postDelayed(loadTask, 200)
            searchEdit.addTextChangedListener(textWatcher)
        } else {
            searchEdit.removeTextChangedListener(textWatcher)
        }
    }

    /**点击搜索键*/
    private fun onSearchEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The search key is consumed only when there is text; returning false lets the default
            // editor action run.
            if (!TextUtils.isEmpty(searchEdit.text)) {
                setPanelVisible()
                return true
            }
        }

        return false
    }

    /**清除关键字*/
    private fun onClearClick(v: View?) {
        // Clearing the text may already close the panel through the watcher; the call below also
        // hides the keyboard.
        clearLayout.visibility = View.GONE
        searchEdit.setText(null)
        setPanelVisible()
    }

    /**取消*/
    private fun onCancelClick(v: View?) {
        clearLayout.visibility = View.GONE
        // The flag is set around setText(null) so that anything the watcher calls synchronously,
        // such as dismissListener, sees isClearing() return true.
        clearing = true
        searchEdit.setText(null)
        clearing = false
    }


    fun getKeyWord(): String {
        // This reads the current field text, which can differ from the last searched keyWord while
        // a search is still pending.
        return searchEdit.text.toString().trim()
    }

    fun reloadFirst() {
        pageNum = 1
        // Runs the search at once on the main thread, without the debounce.
        loadTask.run()
    }

    internal fun setKeyWordAndFocus(isFocus: Boolean, keyWord: String?) {
        if (isFocus) {
            searchEdit.requestFocus()
            // Removing the watcher before adding it keeps it from being registered twice when this
            // is called again.
            searchEdit.removeTextChangedListener(textWatcher)
            searchEdit.addTextChangedListener(textWatcher)
            searchEdit.setText(keyWord)
            searchEdit.setSelection(keyWord?.length ?: 0)
            setPanelVisible(true)
        } else {
            itemView.requestFocus()
            // The watcher is detached before setText, so putting the keyword in the field does not
            // start a search.
            searchEdit.removeTextChangedListener(textWatcher)
            searchEdit.setText(keyWord)
            searchEdit.setSelection(keyWord?.length ?: 0)
            setPanelVisible(false,true)
        }
    }

    /**
     * 关键字界面的显示/隐藏
     */
    internal fun setPanelVisible(isShow: Boolean = false, hideKeyboard: Boolean = true) {
        if (isShow) {
            // Showing the panel always starts from the first page. hideKeyboard is read only when
            // the panel is hidden.
            pageNum = 1
            clearLayout.visibility = View.VISIBLE
            cancelButton.visibility = View.VISIBLE
            keywordLayout.visibility = View.VISIBLE
        } else {
            handler.removeCallbacks(loadTask)
            if (hideKeyboard) {
                AppUtils.setKeyboardVisible(false, searchEdit)
                // Clearing focus triggers onSearchFocusChanged(false), which detaches the text
                // watcher.
                searchEdit.clearFocus()
            }
            keyWords.clear()
            recyclerView.setData(keyWords as List<Nothing>)
            cancelButton.visibility = View.GONE
            keywordLayout.visibility = View.GONE
            // Passes null because there is no dialog. The listener is told on every hide,
            // including the hides that follow a keyword click, a clear or the search key.
            dismissListener.onDismiss(null)
        }
    }

    /**
     * 更新关键字界面状态
     */
    private fun updatePanel( isShow: Boolean, hideKeyboard: Boolean) {
        setPanelVisible(isShow,hideKeyboard)
    }

    fun isClearing(): Boolean {
        return clearing
    }

    /**------------------------------------搜索关键字返回------------------------------------*/

    fun appendEntity(entity: SearchKeyWordEntity) {
        totalCount = entity.total
        // Page 1 replaces the list and later pages append to it. A null list from the server
        // counts as empty.
        if (pageNum == 1) {
            keyWords.clear()
        }
        keyWords.addAll(entity.list ?: ArrayList<SearchKeyWordEntity.ListDTO>())
        recyclerView. setData (keyWords as List<Nothing>)
    }
}
