package pickerlistener

import android.widget.ImageView
import java.io.File

/** How a picker shows a file's thumbnail. */
abstract class ImageLoader {
    abstract fun loadImage(imageView: ImageView, file: File)
}
