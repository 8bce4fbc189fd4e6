/*
 * Drives a keyword search box whose suggestion list is fetched page by page from ClarkPresenter.
 * Focus and typing post a 200 ms debounced load on the main thread; the load reads the trimmed
 * input, stores it in keyword and requests the current page. Results come back through
 * onDataLoaded, which replaces or appends to the keywords list that SearchKeyWordAdapter shows.
 * setExpanded is the single switch between showing the list and collapsing it, and collapsing
 * empties the list and reports to dismissListener. The text watcher is attached only while the
 * field has focus or after toggleSearch expands it.
 */
package com.lk.produce.function.clark.presenter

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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lk.produce.R
import com.lk.produce.function.clark.ClarkActivity
import com.lk.produce.function.clark.adapter.SearchKeyWordAdapter
import com.lk.produce.function.clark.entity.BaseClark
import com.lk.produce.function.clark.entity.ClarkListParam
import com.lk.produce.widget.StateRecyclerView
import app.common2.AppUtils
import app.common2.SimpleTextWatcher

class KeyWordView(private val activity: ClarkActivity,
                  private val itemView: View,
                  private val dataPresenter: ClarkPresenter,
                  private val dismissListener: DialogInterface.OnDismissListener) {
    /**
     * The handler uses the main looper so the delayed loadTask runs on the UI thread, where it
     * reads the EditText.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The adapter and the recycler share this list; it is changed in place and then passed back to
     * setData.
     */
    private val keywords = ArrayList<String>()
    private val textWatcher = SearchTextWatcher()
    lateinit var searchEdit: EditText
    lateinit var closeLayout: LinearLayout
    lateinit var clearView: View
    lateinit var keywordLayout: RelativeLayout
    lateinit var recyclerView: StateRecyclerView
    lateinit var adapter: SearchKeyWordAdapter
    /**
     * page restarts at 1 for every new query, and total is taken from the last response; together
     * they decide whether more pages exist.
     */
    var page = 1
    var total = 0
    val pageSize = 20
    /**
     * Holds the trimmed text of the last request; the watcher compares against it so that adding
     * only surrounding spaces does not reload.
     */
    var keyword = ""

    init {
        searchEdit = itemView.findViewById(R.id.et_select)
        closeLayout = itemView.findViewById(R.id.ll_close)
        clearView = itemView.findViewById(R.id.clear_list_iv)
        keywordLayout = itemView.findViewById(R.id.keyword_rl)
        recyclerView = itemView.findViewById(R.id.keyword_rv)
        recyclerView.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any drag or fling of the list hides the soft keyboard.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    AppUtils.setKeyboardVisible(false, searchEdit)
                }
            }
        })

        adapter = SearchKeyWordAdapter(this, keywords)
        recyclerView.setAdapterWithDecoration(adapter,
                object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
                        super.getItemOffsets(outRect, position, parent)
                        // Adds this dimension as top spacing above every item.
                        outRect.top = parent.resources.getDimensionPixelSize(R.dimen.componentsKeyword_item_minTop)
                    }
                }
        )
        // Load-more calls loadNextPage, which either requests the next page or ends loading.
        adapter.loadMoreModule.setOnLoadMoreListener { loadNextPage() }
        adapter.setOnItemClickListener(::onItemClick)

        searchEdit.setOnFocusChangeListener(::onFocusChange)
        searchEdit.setOnEditorActionListener(::onEditorAction)
        closeLayout.setOnClickListener(::onCloseClick)
    }

    /**
     * The field is read each time the task runs, so the query uses the text at the moment the
     * delayed task fires, not the text when it was posted.
     */
    private val loader: () -> Unit = {
        keyword = searchEdit.text.toString().trim()
        dataPresenter.fetchScriptList(
                ClarkListParam(
                        activity.getCurrentUser()?.ordUserId,
                        activity.getCurrentUser()?.current_target,
                        keyword,
                        page,
                        pageSize
                )
        )
    }

    // One shared instance so a pending delayed search can be cancelled before reposting
    private val loadTask = Runnable { loader.invoke() }

    private fun loadNextPage() {
        // More pages remain while page*pageSize is below total. With pageSize 20 and total 45,
        // page 2 gives 40 < 45, so page 3 is requested; page 3 gives 60 >= 45, so loading ends.
        if (pageSize * page >= total) {
            adapter.loadMoreModule.loadMoreEnd(false)
        } else {
            page++
            loader.invoke()
        }
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A position outside the list yields an empty string instead of throwing.
        val newText = keywords.getOrNull(position) ?: ""
        searchEdit.setText(newText)
        searchEdit.setSelection(newText.length)
        // Picking a suggestion fills the field, then collapses the list and hides the keyboard.
        setExpanded()
    }

    private fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            setExpanded(keywords = true)
            page = 1
            // Removing the pending task first means repeated triggers within 200 ms produce only
            // one request.
            handler.removeCallbacks(loadTask)
            handler.postDelayed(loadTask, 200)
            // The watcher is attached only while the field is focused, so text set while unfocused
            // starts no search.
            searchEdit.addTextChangedListener(textWatcher)
        } else {
            searchEdit.removeTextChangedListener(textWatcher)
        }
    }

    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only a search action on non-empty text is consumed; any other action falls back to
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(searchEdit.text)) {
            setExpanded()
            return true
        }
        return false
    }

    private fun onCloseClick(view: View) {
        closeLayout.visibility = View.GONE
        // If the watcher is still attached, clearing the text can run its empty-text branch before
        // the explicit collapse below.
        searchEdit.setText(null)
        setExpanded()
    }

    fun toggleSearch(expand: Boolean, text: String?) {
        if (expand) {
            searchEdit.requestFocus()
            // Removing before adding keeps the same watcher from being registered twice.
            searchEdit.removeTextChangedListener(textWatcher)
            searchEdit.addTextChangedListener(textWatcher)
            searchEdit.setText(text)
            searchEdit.setSelection(text?.length ?: 0)
            setExpanded(keywords = true)
        } else {
            // Focus moves off the field, and the watcher is removed before setText so the new text
            // starts no search.
            itemView.requestFocus()
            searchEdit.removeTextChangedListener(textWatcher)
            searchEdit.setText(text)
            searchEdit.setSelection(text?.length ?: 0)
            setExpanded(clearFocus = true)
        }
    }

    /**
     * The keywords parameter shadows the field, hence this.keywords below. Expanding resets page
     * and shows the list. Collapsing can hide the keyboard and focus, then empties and hides the
     * list and calls dismissListener with a null dialog.
     */
    private fun setExpanded(keywords: Boolean = false, clearFocus: Boolean = true) {
        clearView.isSelected = keywords
        if (keywords) {
            page = 1
            closeLayout.visibility = View.VISIBLE
            keywordLayout.visibility = View.VISIBLE

        } else {
            if (clearFocus) {
                AppUtils.setKeyboardVisible(false, searchEdit)
                searchEdit.clearFocus()
            }
            this.keywords.clear()
            recyclerView.setData(this.keywords)
            keywordLayout.visibility = View.GONE
            dismissListener.onDismiss(null)
        }
    }

    fun collapse() {
        setExpanded()
    }

    private inner class SearchTextWatcher : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            // Trimmed text equal to the last requested keyword starts no new load.
            val isSameKeyword = s.toString().trim() == keyword
            if (!isSameKeyword && s.isNotEmpty()) {
                setExpanded(keywords = true)
                page = 1
                handler.removeCallbacks(loadTask)
                handler.postDelayed(loadTask, 200)
            } else if (s.toString().isEmpty()) {
                setExpanded(keywords = false, clearFocus = false)
            }
        }
    }

    fun onDataLoaded(entity: BaseClark<List<String>>) {
        total = entity.total_items
        // Page 1 replaces the list and later pages are appended; null content adds nothing.
        if (page == 1) {
            keywords.clear()
        }
        keywords.addAll(entity.content ?: arrayListOf())
        recyclerView.setData(keywords)
    }

    fun getInputText(): String {
        return searchEdit.text.toString().trim()
    }
}
