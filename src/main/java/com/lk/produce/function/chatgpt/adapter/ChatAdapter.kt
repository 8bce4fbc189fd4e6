/*
 * Binds chat history rows into two layouts chosen by itemType. Type 1 uses item_chat_from and
 * shows the logged-in user's avatar; type 0 uses item_chat_to and shows the item's own icon plus a
 * rotating loading indicator. Full binds set the text, time and avatar, while payload binds
 * refresh only the text and the indicator, so a row can change without its image being reloaded.
 * One helper starts and stops the indicator animation, and a detach listener on type-0 rows stops
 * it when the row leaves the window. Timestamps are parsed from RFC-style strings and reformatted,
 * with an eight-hour shift for items that have a message_id.
 */
package com.lk.produce.function.chatgpt.adapter

import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.chatgpt.entity.ChatHistoryEntity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ChatAdapter : BaseMultiItemQuickAdapter<ChatHistoryEntity.ListDTO, BaseViewHolder>(null) {
    init {
        // Long presses on tt_text are routed to the adapter's child long-click listener.
        addChildLongClickViewIds(R.id.tt_text)
        // 添加itemType对应的布局文件
        addItemType(1, R.layout.item_chat_from)
        addItemType(0, R.layout.item_chat_to)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val viewHolder = super.onCreateDefViewHolder(parent, viewType)
        if (viewType == 0) {
            // Only answer rows carry the indicator, so only they get the listener. Stopping the
            // animation on detach keeps an off-screen or recycled row from spinning and sets the
            // indicator to GONE.
            viewHolder.itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                }
                override fun onViewDetachedFromWindow(v: View) {
                    v.findViewById<ImageView>(R.id.iv_loading_answer)?.let {
                        setLoadingAnimation(it, false)
                    }
                }
            })
        }
        return viewHolder
    }

    override fun convert(helper: BaseViewHolder, item: ChatHistoryEntity.ListDTO) {
        helper.getView<TextView>(R.id.tt_text).text = item.text
        // A non-null message_id is what selects the shifted-time branch of formatTime.
        helper.getView<TextView>(R.id.dt_time).text = formatTime(item.timestamp,item.message_id!=null)

        val ivHead = helper.getView<ImageView>(R.id.iv_head)
        val loadObj =  if (item.itemType == 1) LoginHelper.headIcon else item.icon
        Glide.with(ivHead)
            .load(loadObj)
            .transform(CircleCrop())
            .into(ivHead)
        // 设置其他控件数据
        if (item.itemType == 0) {
            helper.getView<ImageView>(R.id.iv_loading_answer)?.let {
                setLoadingAnimation(it,item.loadingAnswer)
            }

        }
    }


    /**
     * When the first payload is a ListDTO, only the text is rewritten. This lets answer text
     * update without running Glide on the avatar again, while the indicator is still re-evaluated
     * from loadingAnswer.
     */
    override fun convert(holder: BaseViewHolder, item: ChatHistoryEntity.ListDTO, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        if (payloads[0] is ChatHistoryEntity.ListDTO) {
            // 处理文字部分的局部刷新
            holder.getView<TextView>(R.id.tt_text).text = item.text
        }

        // 设置其他控件数据
        if (item.itemType == 0) {
            holder.getView<ImageView>(R.id.iv_loading_answer)?.let {
                setLoadingAnimation(it,item.loadingAnswer)
            }
        }
    }


    /**
     * rfcDateFormat uses Locale.US so English day and month names parse whatever the device
     * language is. targetFormat uses the default locale and time zone, and the calendar is reused
     * across calls.
     */
    private val rfcDateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)
    private val targetFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private val calendar = Calendar.getInstance()

    /**
     * Returns an empty string when parsing fails. When plusHours is true, the parsed instant moves
     * back eight hours before formatting, so a moment that would print as 18:30:00 prints as
     * 10:30:00. Otherwise the instant is formatted unchanged.
     */
    fun formatTime(rfcDateString: String,plusHours: Boolean): String {
        return try {
            val date = rfcDateFormat.parse(rfcDateString)
            if (plusHours) {
                // 时区转换（-8小时）
                calendar.time = date
                calendar.add(Calendar.HOUR, -8)
                targetFormat.format(calendar.time)
            } else {
                // 直接格式化
                targetFormat.format(date)
            }}
        catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
    /**
     * The indicator starts only when no animation has started, so repeated binds during loading
     * keep the current rotation instead of restarting it. Stopping cancels, clears and hides the
     * animation, so the next start check finds none.
     */
    private fun setLoadingAnimation(imageView: ImageView, loading: Boolean) {
        if (loading) {
            // 仅在动画未运行时启动
            if (imageView.animation == null || !imageView.animation.hasStarted()) {
                imageView.visibility = View.VISIBLE
                val rotateAnim = AnimationUtils.loadAnimation(
                    imageView.context,
                    R.anim.loading_rotate
                )
                imageView.startAnimation(rotateAnim)
            }
        } else {
            // 停止并清除动画
            imageView.animation?.cancel()
            imageView.animation = null
            imageView.visibility = View.GONE
        }
    }
}
