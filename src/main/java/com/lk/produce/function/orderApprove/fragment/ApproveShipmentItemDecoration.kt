/*
 * Gives every item in a RecyclerView the same top gap of topSpace pixels, set again each time the
 * offsets are requested.
 */
package com.lk.produce.function.orderApprove.fragment

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView

class ApproveShipmentItemDecoration(private val topSpace: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        position: Int,
        parent: RecyclerView
    ) {
        super.getItemOffsets(outRect, position, parent)
        outRect.top = topSpace
    }
}
