/*
 * ImagePreview.show puts the non-empty links and a start index into an Intent under EXTRA_URLS and
 * EXTRA_POSITION. ImagePreviewActivity reads both extras back and builds its screen in code: a
 * black FrameLayout holding a full-size ViewPager2 and a counter centred at the bottom. These two
 * keys are the only link between the caller and the screen, so both sides must use the same ones.
 * Each page is an ImageView filled by Glide, and a page-change callback keeps the counter in step
 * with the page shown.
 */
package p1

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide

/**
 * Shows pictures full screen, one page each, starting at the tapped one, with "n/total" below.
 * A tap on a picture closes it. The flag the callers pass (false) changes nothing.
 */
object ImagePreview {

    const val EXTRA_URLS = "preview_urls"
    const val EXTRA_POSITION = "preview_position"

    @JvmStatic
    fun show(context: Context?, urls: List<String>?, position: Int, flag: Boolean) {
        // Empty links are dropped first, so the index and the total count only the links that
        // remain. When none remain, no screen opens.
        val ctx = context ?: return
        val list = urls?.filter { it.isNotEmpty() } ?: return
        if (list.isEmpty()) return
        // The position is clamped into the filtered list. With 3 links, 5 becomes 2 and -1 becomes
        // 0.
        val intent = Intent(ctx, ImagePreviewActivity::class.java)
            .putStringArrayListExtra(EXTRA_URLS, ArrayList(list))
            .putExtra(EXTRA_POSITION, position.coerceIn(0, list.size - 1))
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (ctx !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    /** One picture; [title] and [view] (the tapped thumbnail) are not needed to show it. */
    @JvmStatic
    fun showImage(context: Context?, url: String?, title: String?, view: View?, flag: Boolean) {
        // listOfNotNull turns a null url into an empty list, which show then ignores.
        show(context, listOfNotNull(url), 0, flag)
    }
}

class ImagePreviewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the extra is missing, the list is empty and the pager has no pages.
        val urls = intent.getStringArrayListExtra(ImagePreview.EXTRA_URLS) ?: arrayListOf()
        val root = FrameLayout(this)
        root.setBackgroundColor(Color.BLACK)
        val pager = ViewPager2(this)
        root.addView(pager, FrameLayout.LayoutParams(-1, -1))
        val indicator = TextView(this)
        indicator.setTextColor(Color.WHITE)
        val lp = FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        // This converts 24dp to pixels. At density 3 the margin is 72 px.
        lp.bottomMargin = (24 * resources.displayMetrics.density).toInt()
        root.addView(indicator, lp)
        setContentView(root)

        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val image = ImageView(parent.context)
                image.layoutParams = ViewGroup.LayoutParams(-1, -1)
                image.scaleType = ImageView.ScaleType.FIT_CENTER
                // A tap on any page closes the whole screen.
                image.setOnClickListener { finish() }
                return object : RecyclerView.ViewHolder(image) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Glide is tied to the item view. position always stays below urls.size, because
                // getItemCount reports that size.
                Glide.with(holder.itemView).load(urls[position]).into(holder.itemView as ImageView)
            }

            override fun getItemCount(): Int = urls.size
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                indicator.text = "${position + 1}/${urls.size}"
            }
        })
        // Passing false for smooth scrolling jumps straight to the start page instead of animating
        // through the pages before it.
        pager.setCurrentItem(intent.getIntExtra(ImagePreview.EXTRA_POSITION, 0), false)
        // The counter is also set here from currentItem, so it does not depend on the callback.
        // For example, start index 2 of 5 links shows "3/5".
        indicator.text = "${pager.currentItem + 1}/${urls.size}"
    }
}
