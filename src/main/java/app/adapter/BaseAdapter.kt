/*
 * Declares an abstract base for list adapters bound to BaseViewHolder: subclasses must supply
 * convert and onCreateViewHolder, and may override the click, payload, attach/detach and recycle
 * hooks, whose defaults do nothing or return false. Subclasses share two lazily created index
 * lists, one for expanded positions and one for selected positions.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseAdapter<T : Any, VH : BaseViewHolder> {
    /**
     * Each list is created only on first read and without synchronization (NONE), so both lists
     * must be used from a single thread.
     */
    private val expandPositionsLazy = lazy(LazyThreadSafetyMode.NONE) { ArrayList<Int>() }
    private val selectedPositionsLazy = lazy(LazyThreadSafetyMode.NONE) { ArrayList<Int>() }

    /**
     * expandPositions and expandList return the same list, as do selectedPositions and
     * selectedList.
     */
    protected val expandPositions: ArrayList<Int>
        get() = expandList
    protected val selectedPositions: ArrayList<Int>
        get() = selectedList

    protected val expandList: ArrayList<Int>
        get() = expandPositionsLazy.value

    protected val selectedList: ArrayList<Int>
        get() = selectedPositionsLazy.value

    private var _context: Context? = null

    fun setContext(context: Context?) {
        _context = context
    }

    abstract fun convert(holder: VH?, item: T)

    abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH

    protected open fun onItemClick(vh: VH, view: View, data: T, position: Int) {}

    protected open fun onItemLongClick(vh: VH, view: View, data: T, position: Int): Boolean {
        return false
    }

    protected open fun onItemChildClick(vh: VH, view: View, data: T, position: Int) {}

    protected open fun onItemChildLongClick(
        vh: VH, view: View, data: T, position: Int,
    ): Boolean {
        return false
    }

    protected open fun convertPayloads(vh: VH, data: T, payloads: List<Any?>) {}

    protected open fun onViewAttachedToWindow(vh: VH) {}

    protected open fun onViewDetachedFromWindow(vh: VH) {}

    protected open fun onFailedToRecycleView(vh: VH): Boolean {
        return false
    }

}
