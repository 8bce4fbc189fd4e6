package photo

import android.widget.ImageView

/** A tap on a photo, at (x, y) in the image's own pixels. */
fun interface PhotoClickListener {
    fun onPhotoClick(view: ImageView, x: Float, y: Float)
}
