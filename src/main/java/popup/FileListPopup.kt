/*
 * Shows the image attachments of a WorkGoatResp in a popup dropped below titleView, with a header
 * giving the attachment count in grey. Construction copies the attachments, builds the views and
 * then wraps them in a PopupHelper, so show only has to anchor it. FileAdapter2 loads each
 * thumbnail with Glide, preferring url over localUrl. Tapping a row opens ImagePreview over every
 * attachment that has a usable address, starting at the tapped one.
 */
package popup

import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.function.arrangement.entity.WorkGoatResp
import com.lk.produce.function.arrangement.entity.WorkMsgFileItem
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import p1.ImagePreview
import app.common2.ListUtils
import app.common2.PopupHelper

class FileListPopup(
    val context: Activity,
    private val titleView: View,
    val item: WorkGoatResp,
) {
    private val popupHelper: PopupHelper
    private val files = mutableListOf<WorkMsgFileItem>()
    /**
     * Fixed at construction from msgFiles and used only for the header count.
     */
    private val fileCount = item.msgFiles.size

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_file_list, null)
        files.clear()
        // The click handler checks tapped positions against this copy.
        files.addAll(item.msgFiles)
        initViews(contentView)
        popupHelper = PopupHelper(context, contentView, -1, -1, true, null)
    }

    private fun initViews(view: View) {
        // The entry animation starts once at construction, before the popup is shown.
        view.findViewById<View>(R.id.content_ll).startAnimation(
            AnimationUtils.loadAnimation(
                context,
                R.anim.anim_bottom_enter
            )
        )
        val titleTv = view.findViewById<TextView>(R.id.title_tv)
        val spanText = SpannableStringBuilder(context.getString(R.string.accessory))
        val countSpan = SpannableStringBuilder("($fileCount)")
        countSpan.setSpan(
            ForegroundColorSpan(context.getColor(R.color.grey)),
            0,
            countSpan.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spanText.append(countSpan)
        titleTv.text = spanText

        val rv: RecyclerView = view.findViewById(R.id.file_rv)
        rv.layoutManager = LinearLayoutManager(context)
        val space = context.resources.getDimensionPixelSize(R.dimen.item_content_space)
        rv.addItemDecoration(LinearItemDecoration(0, space, 0, 0, true))
        val adapter = FileAdapter2()

        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Taps on positions with no file are ignored.
                if (files.getOrNull(position) == null) {
                    return
                }
                // Prefer the remote url, fall back to the local one
                val sources: MutableList<String> = ArrayList()
                var startIndex = 0
                for ((index, file) in item.msgFiles.withIndex()) {
                    val url =
                        if (!TextUtils.isEmpty(file.url)) file.url else file.localUrl
                    if (!TextUtils.isEmpty(url)) {
                        // startIndex counts the usable files before the tap, which turns a list
                        // position into an index in sources. With [a(url), b(none), c(url)], a tap
                        // on c gives sources [a, c] and startIndex 1. A tap on b also gives 1,
                        // which lands on c.
                        if (index < position) {
                            startIndex++
                        }
                        sources.add(url)
                    }
                }
                if (!ListUtils.isEmpty(sources)) {
                    // The clamp covers a tap on a trailing file with no address: for [a(url),
                    // b(none)], a tap on b gives startIndex 1, which is clamped to 0.
                    ImagePreview.show(context, sources, startIndex.coerceAtMost(sources.size - 1), false)
                }
            }
        })
        rv.adapter = adapter
        adapter.setList(item.msgFiles)
    }

    fun show() {
        popupHelper.showAsDropDown(titleView, 0, 0)
    }

    class FileAdapter2() : BaseQuickAdapter<WorkMsgFileItem, BaseViewHolder>(
        R.layout.item_file_popup
    ) {
        override fun convert(
            holder: BaseViewHolder,
            item: WorkMsgFileItem
        ) {
            // CenterCrop runs before RoundedCorners, so corners are rounded on the cropped image,
            // with dimen_6dp as the radius. The placeholder shows while loading.
            Glide.with(context).load(if (!TextUtils.isEmpty(item.url)) item.url else item.localUrl)
                .transform(CenterCrop(), RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.dimen_6dp)))
                .placeholder(R.drawable.default_img_icon)
                .into(holder.getView<ImageView>(R.id.image))
        }
    }


}
