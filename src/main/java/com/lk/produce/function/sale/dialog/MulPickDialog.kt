/*
 * Shows a bottom-anchored dialog listing the given options, where tapping a row flips that item's
 * isSelect flag in place. Confirm runs the caller's action and then dismisses. Cancel only
 * dismisses, and any toggles already made stay on the items. Because toggles change the item
 * objects themselves, the caller reads the choices through its own references to the same items.
 */
package com.lk.produce.function.sale.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.widget.MaxHeightRecyclerView
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter
import com.lk.produce.function.sale.adapter.SaleAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import app.common2.bind

class MulPickDialog<T : CommonFilter>(context: Context, val datas: List<T>, private val confirmAction : Runnable) : Dialog(context, R.style.CommonDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_mul_sale_pick)

        val window = window

        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes?.gravity = Gravity.BOTTOM
        window?.attributes?.windowAnimations = R.style.BottomWindowAnimation
        // Reassigning attributes is what pushes the width, height, gravity and animation changes
        // to the window; editing the fields alone does not apply them.
        window?.attributes = window?.attributes

        findViewById<TextView>(R.id.cancel_tv).bind {
            dismiss()
        }

        findViewById<TextView>(R.id.sure_tv).bind {
            // The action runs before dismiss, so it sees the final selection while the dialog is
            // still showing.
            confirmAction.run()
            dismiss()
        }

        val spaceSize = context.resources.getDimensionPixelSize(R.dimen.dp_10)

        // Draws a divider below every item except the last one
        val itemDecoration = object : RecyclerView.ItemDecoration(){
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(c, parent, state)

                val paint =  Paint().apply {
                    color = parent.resources.getColor(R.color.color_E7)
                }

                val childCount = parent.childCount
                for(i in 0 until childCount){
                    val child = parent.getChildAt(i)
                    if(i != childCount-1){
                        // The divider fills the gap reserved in getItemOffsets, from the child's
                        // bottom down by spaceSize pixels.
                        c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom+spaceSize).toFloat(), paint)
                    }
                }
            }

            // Reserves spaceSize below each row so onDraw has room for the divider, and removes
            // the gap for the last data position. If the adapter is not a BaseQuickAdapter, the
            // comparison yields null and every row keeps the gap.
            override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
                super.getItemOffsets(outRect, position, parent)
                outRect.bottom = spaceSize
                if((parent.adapter as? BaseQuickAdapter<*,*>)?.data?.size?.minus(1) == position){
                    outRect.bottom = 0
                }
            }
        }

        findViewById<MaxHeightRecyclerView>(R.id.filter_rv).addItemDecoration(itemDecoration)
        // With no item animator, notifyItemChanged on a toggle redraws the row without a change
        // animation.
        findViewById<MaxHeightRecyclerView>(R.id.filter_rv).itemAnimator = null

        saleAdapter = SaleAdapter().apply {
            setOnItemClickListener(object : OnItemClickListener{
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    (datas.getOrNull(position))?.run {
                        isSelect = !isSelect
                        saleAdapter.notifyItemChanged(position)
                    }
                }
            })
        }

        findViewById<MaxHeightRecyclerView>(R.id.filter_rv).layoutManager = LinearLayoutManager(context)
        findViewById<MaxHeightRecyclerView>(R.id.filter_rv).adapter = saleAdapter
        saleAdapter.setList(datas)
    }

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var saleAdapter: SaleAdapter
}
