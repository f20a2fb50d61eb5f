/*
 * Shakes an item's list row sideways; ShakeAnimatorListener may focus it afterwards.
 */
package app.bill

import android.animation.ObjectAnimator
import android.view.animation.DecelerateInterpolator

class ShakeRunnable(val fragment: BaseBillFragment2<*>, val index: Int):Runnable{
    override fun run() {
        // Subtracting headerCount gives the layout position; a row that is not laid out yields
        // null, and nothing happens.
        val targetView = fragment.layoutManager.findViewByPosition(index - fragment.headerCount)
        if (targetView != null) {
            val animator =
                    ObjectAnimator.ofFloat(targetView, "translationX", -0.03f * targetView.measuredWidth,  0.03f * targetView.measuredWidth)
            animator.duration = 200
            animator.repeatCount = 5
            animator.repeatMode = ObjectAnimator.REVERSE
            animator.interpolator = DecelerateInterpolator()
            animator.addListener(ShakeAnimatorListener(targetView, this))
            animator.start()
        }
    }
}
