/*
 * Binds paged production orders into expandable list rows. Each row shows the order's basic fields
 * and a status badge, plus four toggle views. Exactly one of these toggles can be open at a time,
 * and it is recorded in the entity's localOpenType. bindExpandContent reads that value to show one
 * of four content panels: the OCR time range, a single photo, a parsed OCR text list, or a banner
 * of machine photos. Removing a banner photo posts a DeletePicParam on EventBus; the adapter does
 * not change the entity itself.
 */
package com.lk.produce.function.go.adapter

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.R as TransitionR

import cn.bingoogolapple.bgabanner.BGABanner

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.go.entity.DeletePicParam
import com.lk.produce.function.go.entity.GoByPageEntity

import com.chad.library.adapter.base.module.LoadMoreModule

import com.bumptech.glide.load.resource.bitmap.CenterCrop

import org.greenrobot.eventbus.EventBus

import p1.ImagePreview

import app.common2.ActivityUtils
import app.common2.JsonUtils
import app.common2.ListUtils
import app.common2.ViewBindings

/**
 * LoadMoreModule adds paging support from the adapter library.
 */
class GoByPageAdapter : BaseQuickAdapter<GoByPageEntity, BaseViewHolder>(R.layout.item_go_by_page),
    LoadMoreModule {

    /**
     * Registering these ids makes taps on them reach the adapter's child-click listener instead of
     * the row click.
     */
    init {
        addChildClickViewIds(
            R.id.take_photo_iv,
            TransitionR.id.content,
            R.id.delete_iv
        )
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: GoByPageEntity) {

        // adapterPosition is 0-based, so 1 is added to number the rows from 1.
        holder.getView<TextView>(R.id.item_index_tv).setText("${holder.adapterPosition + 1}")
        holder.getView<TextView>(R.id.item_name_tv).setText(item.machineType)
        holder.getView<TextView>(R.id.contract_no_tv).setText(item.orderNo)
        // The assembly row is shown when either time exists, and a missing side becomes an empty
        // string around "~".
        if (TextUtils.isEmpty(item.assemblyStartTm) && TextUtils.isEmpty(item.assemblyEndTm)) {
            holder.getView<View>(R.id.assembly_ll).setVisibility(View.GONE)
        } else {
            holder.getView<View>(R.id.assembly_ll).setVisibility(View.VISIBLE)
            holder.getView<TextView>(R.id.assembly_tv)
                .setText((item.assemblyStartTm ?: "") + "~" + (item.assemblyEndTm ?: ""))
        }
        // The test row depends only on the end time; the start time is not shown here.
        holder.getView<View>(R.id.try_ll)
            .setVisibility(if (TextUtils.isEmpty(item.testMachineEndTm)) View.GONE else View.VISIBLE)
        holder.getView<TextView>(R.id.try_tv).setText(item.testMachineEndTm)

        val status: TextView = holder.getView(R.id.item_status_tv)
        val textColor: String
        // Uses the same status-to-label and color mapping as GoDetailActivity; an unknown status
        // keeps the default color and leaves the text unchanged.
        when (item.status) {
            0 -> {
                textColor = "#1885fa"
                status.setText("待装配")
            }

            1 -> {
                textColor = "#1885fa"
                status.setText("装配")
            }

            2 -> {
                textColor = "#a7a7a7"
                status.setText("试机")
            }

            3 -> {
                textColor = "#1885fa"
                status.setText("补漆")
            }

            4 -> {
                textColor = "#a7a7a7"
                status.setText("包装")
            }

            5 -> {
                textColor = "#39b54a"
                status.setText("出机")
            }

            6 -> {
                textColor = "#1885fa"
                status.setText("完成")
            }

            7 -> {
                textColor = "#1885fa"
                status.setText("暂停")
            }

            8 -> {
                textColor = "#1885fa"
                status.setText("已试机")
            }

            else -> {
                textColor = "#1885fa"
            }
        }
        status.setTextColor(Color.parseColor(textColor))
        val imageView: ImageView = holder.getView(R.id.flag_iv)
        // The flag icon is tinted with the same color as the status text.
        imageView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(textColor)))
        holder.getView<View>(R.id.now_ll).setVisibility(if (!TextUtils.isEmpty(item.ocrTmScanner)) View.VISIBLE else View.GONE)

        holder.getView<TextView>(R.id.content_tv).setText(item.ocrTmScanner)

        // The order of these views matches localOpenType values 1 to 4 and the content panels in
        // bindExpandContent.
        val views: Array<View> = arrayOf(
            holder.getView(R.id.expand_iv), holder.getView(R.id.layout_expand_ll),
            holder.getView(R.id.layout_group_expand_ll), holder.getView(R.id.content_expand_ll),
        )
        bindExpandContent(holder, item, views)

        // localOpenType: 0 = collapsed, otherwise the 1-based index of the expanded section
        var i = 0
        for (view in views) {
            val index = i + 1
            val localOpenType: Int = item.localOpenType
            view.setSelected(if (localOpenType == 0 || i != localOpenType - 1) false else true)
            i = index
        }

        var position = 0
        for (viewIndex in views.indices) {
            val index = position
            // index is fixed per view when the listener is created. Tapping a view clears the
            // others and toggles itself, then rebinds. For example, tapping the third view while
            // collapsed sets localOpenType to 3, and tapping it again sets it back to 0.
            ViewBindings.setSafeClickListener(views[viewIndex]) { view ->
                for (other in views) {
                    if (other != view) {
                        other.setSelected(false)
                    }
                }
                view.setSelected(!view.isSelected())
                item.localOpenType = if (view.isSelected()) index + 1 else 0
                bindExpandContent(holder, item, views)
            }
            position ++
        }
    }

    /**
     * Refreshes the row's expandable area from groupBean.localOpenType. 0 hides the content area;
     * values 1 to 4 show the matching panel and fill it. It runs on every bind and after every
     * toggle, so the state lives in the entity, not in the views.
     */
    fun bindExpandContent(
        holder: BaseViewHolder,
        groupBean: GoByPageEntity,
        views: Array<View>
    ) {
        // The first toggle and the title are shown only when both the first and the latest OCR
        // times are present.
        if (!TextUtils.isEmpty(groupBean.firstOcrTime) && !TextUtils.isEmpty(groupBean.ocrTime)) {
            views[0].setVisibility(View.VISIBLE)
            holder.setGone(R.id.title_tv, false)
        } else {
            views[0].setVisibility(View.GONE)
            holder.setGone(R.id.title_tv, true)
        }

        if (groupBean.localOpenType == 0) {
            holder.getView<View>(R.id.content_ll).setVisibility(View.GONE)
            return
        }
        holder.getView<View>(R.id.content_ll).setVisibility(View.VISIBLE)

        // Only the panel at position localOpenType - 1 stays visible; the other three are hidden.
        val contentViews = arrayOf<View>(
            holder.getView(R.id.time_ll), holder.getView(R.id.device_number_ll),
            holder.getView(R.id.process_recy), holder.getView(R.id.photo_ll)
        )
        var i = 0
        for (view in contentViews) {
            val index = i + 1
            if (groupBean.localOpenType - 1 == i) {
                view.setVisibility(View.VISIBLE)
            } else {
                view.setVisibility(View.GONE)
            }
            i = index
        }
        when (groupBean.localOpenType) {
            1 -> {
                holder.setText(
                    R.id.time_tv,
                    (groupBean.firstOcrTime ?: "") + " ~ " + (groupBean.ocrTime ?: "")
                )
                // ocrTimes is shown in parentheses next to the time range.
                val count: Int = groupBean.ocrTimes
                holder.setText(R.id.ocr_num_tv, "($count)")
                holder.setGone(R.id.go_delete_tv, true)
            }

            2 -> {
                val imageView: ImageView = holder.getView(R.id.photo_iv)
                Glide.with(imageView).load(groupBean.imagePath).into(imageView)
                // The photo is hidden and go_delete_tv is shown when imagePath is empty, and the
                // reverse when it is not.
                holder.setGone(R.id.photo_iv, TextUtils.isEmpty(groupBean.imagePath))
                holder.setGone(R.id.go_delete_tv, !TextUtils.isEmpty(groupBean.imagePath))
            }

            3 -> {
                val recyclerView: RecyclerView = holder.getView(R.id.process_recy)
                // The adapter is created once per RecyclerView and reused on later binds, which
                // only replace its list.
                if (recyclerView.getAdapter() !is DetailOcrContentAdapter) {
                    recyclerView.setLayoutManager(LinearLayoutManager(context))
                    recyclerView.setAdapter(DetailOcrContentAdapter(R.layout.dialog_ocr_check_item))
                }
                // ocrContent is parsed as a JSON array of strings; a null result or a parse error
                // gives an empty list.
                val listContent: MutableList<String> = try {
                    (JsonUtils.fromJsonList(
                        groupBean.ocrContent,
                        String::class.java
                    ) as MutableList<String>?) ?: ArrayList()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ArrayList()
                }
                val detailAdapter: DetailOcrContentAdapter =
                    recyclerView.getAdapter() as DetailOcrContentAdapter
                detailAdapter.setList(listContent)
                // go_delete_tv is visible only when the parsed list is empty.
                holder.setGone(R.id.go_delete_tv, !listContent.isEmpty())
            }

            4 -> {
                val moreFile: String? = groupBean.machineImagePath
                // An empty machineImagePath gives an empty list, so the empty branch is taken
                // rather than the banner one.
                var lists: List<String>? = if (TextUtils.isEmpty(moreFile)) null else moreFile?.split(",")
                if (lists == null) {
                    lists = ArrayList()
                }
                val bannerPic: BGABanner = holder.getView(R.id.banner_pic)
                // With no paths, auto-play is stopped and the banner is cleared and hidden, and
                // go_delete_tv is shown; otherwise the reverse.
                if (ListUtils.isEmpty(lists)) {
                    bannerPic.stopAutoPlay()
                    bannerPic.removeAllViews()
                    holder.setGone(R.id.banner_pic, true)
                    holder.setGone(R.id.go_delete_tv, false)
                } else {
                    holder.setGone(R.id.banner_pic, false)
                    holder.setGone(R.id.go_delete_tv, true)
                }
                // This is a separate copy of the paths, which each close listener below uses to
                // work out what remains.
                val paths: MutableList<Any> = ArrayList()
                paths.clear()
                paths.addAll(lists)
                bannerPic.setAdapter { banner: BGABanner?, itemView: View?, model: Any?, position: Int ->
                    if (ActivityUtils.isValidContext(context)) {
                        Glide.with(itemView!!).load(model).transform(CenterCrop())
                            .dontAnimate().into(itemView.findViewById<ImageView>(R.id.item_pic_riv))
                    }
                    // Removing a picture posts the remaining paths (or null when none are left)
                    ViewBindings.setSafeClickListener(itemView!!.findViewById<ImageView>(R.id.ll_close)) { view ->
                        val newMore: MutableList<Any> = ArrayList()
                        newMore.addAll(paths)
                        newMore.remove(model)
                        val joinMore: String? = newMore.joinToString(separator = ",")
                        EventBus.getDefault().post(
                            DeletePicParam(
                                groupBean.id,
                                if (TextUtils.isEmpty(joinMore)) null else joinMore,
                            )
                        )
                    }
                }
                // Auto-play only runs when there is more than one photo.
                bannerPic.setAutoPlayAble(paths.size > 1)
                bannerPic.setIndicatorVisibility(true)
                bannerPic.setData(R.layout.item_banner_pic, paths as MutableList<Any?>?, null as MutableList<String?>?)
                val infoList: List<String> = lists
                // Tapping a banner page opens the image preview on the full list, starting at that
                // page's position.
                bannerPic.setDelegate { banner: BGABanner?, itemView: View?, model: Any?, position: Int ->
                    ImagePreview.show(context, infoList, position, false)
                }
            }
        }
    }

}
