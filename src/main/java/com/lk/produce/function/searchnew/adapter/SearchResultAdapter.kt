/*
 * Binds search results into cards showing the HTML name, parameter categories and labels as
 * wrapping flexbox lists, file and video counts, the creator or modifier, and the company name.
 * Each nested list builds its layout manager and adapter the first time a row needs it and later
 * only replaces the adapter's data. Click handlers on the nested lists call this adapter's item
 * click listener with the card view and position, so tapping inside a card acts like tapping the
 * card. SearchCategoryAdapter shows each category name with dashes turned into slashes.
 */
package com.lk.produce.function.searchnew.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.HtmlTextHelper
import app.common2.RecyclerDividers
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.core.adapter.CommonLabelAdapter
import com.lk.produce.function.searchnew.entity.DataSearchDTO
import com.lk.produce.function.searchnew.entity.LabelDTO
import com.chad.library.adapter.base.module.LoadMoreModule

/**
 * 搜索结果适配器
 */
class SearchResultAdapter : BaseQuickAdapter<DataSearchDTO.ListItem, BaseViewHolder>(
    R.layout.item_product_new
), LoadMoreModule {


    override fun convert(holder: BaseViewHolder, listItem: DataSearchDTO.ListItem) {
        // 展示名称
        HtmlTextHelper.setHtmlText(holder.getView<TextView>(R.id.tv_product_title), listItem.nameZh)

        // 展示分类
        val rvCategory = holder.getView<RecyclerView>(R.id.rv_product_category)
        // A null or empty list hides the category view, and no click handler or adapter is set for
        // it.
        if (listItem.paramZhEns == null || listItem.paramZhEns!!.isEmpty()) {
            rvCategory.visibility = View.GONE
        } else {
            // The handler reports the outer card: this adapter, the card view and the holder's
            // adapter position, read at click time so it follows moved items.
            RecyclerDividers.addClickListener(rvCategory, object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    val listener = getOnItemClickListener()
                    if (listener != null) {
                        listener.onItemClick(
                            this@SearchResultAdapter,
                            holder.itemView,
                            holder.adapterPosition
                        )
                    }
                }
            })

            rvCategory.visibility = View.VISIBLE
            if (rvCategory.adapter !is SearchCategoryAdapter) {
                rvCategory.layoutManager = FlexboxLayoutManager(context).apply {
                    setFlexDirection(0)
                    setFlexWrap(1)
                }
                // Clicks on a category are passed on with the nested adapter, the clicked view and
                // the position inside the category list, not the card's position.
                val adapter = SearchCategoryAdapter().apply {
                    setOnItemClickListener { adapter, view, position ->
                        this@SearchResultAdapter.getOnItemClickListener()?.onItemClick(adapter, view, position)
                    }
                }
                rvCategory.adapter = adapter
                adapter.setList(listItem.paramZhEns)
            } else {
                (rvCategory.adapter as SearchCategoryAdapter).setList(listItem.paramZhEns)
            }
        }

        // 展示标签
        val rvLabels = holder.getView<RecyclerView>(R.id.rv_product_labels)
        // Same handling as the categories: null or empty labels hide the view.
        if (listItem.labels == null || listItem.labels!!.isEmpty()) {
            rvLabels.visibility = View.GONE
        } else {
            RecyclerDividers.addClickListener(rvLabels, object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    val listener = getOnItemClickListener()
                    if (listener != null) {
                        listener.onItemClick(
                            this@SearchResultAdapter,
                            holder.itemView,
                            holder.adapterPosition
                        )
                    }
                }
            })
            rvLabels.visibility = View.VISIBLE
            // The check uses a star projection because the type argument is erased at run time;
            // the cast below relies on the existing adapter holding LabelDTO.
            if (rvLabels.adapter !is CommonLabelAdapter<*>) {
                rvLabels.layoutManager = FlexboxLayoutManager(context).apply {
                    setFlexDirection(0)
                    setFlexWrap(1)
                }
                val adapterLabel = CommonLabelAdapter<LabelDTO>(R.layout.item_product_label2)
                rvLabels.adapter = adapterLabel
                adapterLabel.setList(listItem.labels)
            } else {
                (rvLabels.adapter as CommonLabelAdapter<LabelDTO>).setList(listItem.labels)
            }
        }

        // 展示文件及视频数量
        var fileCount = 0
        var videoCount = 0
        // Only fileType 1 counts as a file and 2 as a video; other types and a null list leave
        // both counts at zero.
        listItem.files?.run {
            forEach {
                when (it.fileType) {
                    1 -> fileCount++
                    2 -> videoCount++
                    else -> {}
                }

            }
        }
        // A zero count hides its label; for example two files and no videos shows 文件(2) and hides
        // the video label.
        holder.setGone(R.id.tv_item_result_files, fileCount == 0)
        holder.setGone(R.id.tv_item_result_videos, videoCount == 0)
        holder.setText(R.id.tv_item_result_files, "文件(${fileCount})")
        holder.setText(R.id.tv_item_result_videos, "视频(${videoCount})")

        // 展示创建人及编辑人
        holder.setText(
            R.id.tv_product_creator,
            if (!TextUtils.isEmpty(listItem.creator)) listItem.creator else listItem.modifier
        )
        // 公司
        holder.setText(R.id.tv_comp_name, listItem.companyName)
    }


    /*参数分类适配器*/
    class SearchCategoryAdapter :
        BaseQuickAdapter<DataSearchDTO.ListItem.ParamZhEnsDTO, BaseViewHolder>(R.layout.item_product_category) {
        override fun convert(
            holder: BaseViewHolder,
            paramZhEnsDTO: DataSearchDTO.ListItem.ParamZhEnsDTO
        ) {
            // For example a name 电子-电阻 is shown as 电子 / 电阻.
            holder.setText(
                R.id.tv_category_text,
                paramZhEnsDTO.nameZh?.replace("-", " / ")
            )
        }
    }
}
