/*
 * Listener for the row shake started by ShakeRunnable. When the animation ends or is cancelled, it
 * puts the row back at its resting offset and may focus the item.
 */
package app.bill

import android.animation.Animator
import android.view.View

    class ShakeAnimatorListener(private val view: View, val shake:ShakeRunnable) : Animator.AnimatorListener{
        override fun onAnimationStart(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {
            // The reset is needed because a cancel can stop mid-swing and leave the row shifted.
            view.translationX = 0F
            if (BaseBillFragment2.canAnimate(shake.fragment) &&  shake.fragment.userVisibleHint) {
                BaseBillFragment2.focusItemAt(shake.fragment, shake.index)
            }
        }

        override fun onAnimationCancel(animation: Animator) {
            view.translationX = 0F
            if (BaseBillFragment2.canAnimate(shake.fragment) &&  shake.fragment.userVisibleHint) {
                BaseBillFragment2.focusItemAt(shake.fragment, shake.index)
            }
        }

        override fun onAnimationRepeat(animation: Animator) {}
    }
