/*
 * Supplies one 300 ms linear animator that fades a view's alpha from startAlpha, 0 by default, to
 * fully opaque; @JvmOverloads gives Java callers a no-argument constructor.
 */
package app.animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import com.chad.library.adapter.base.animation.BaseAnimation

class AlphaFadeAnimation @JvmOverloads constructor(private val startAlpha: Float = 0f) : BaseAnimation {
    override fun animators(view: View): Array<Animator> {
        return arrayOf(ObjectAnimator.ofFloat(view, "alpha", startAlpha, 1f).apply {
            duration = 300
            interpolator = LinearInterpolator()
        })
    }

    companion object
}
