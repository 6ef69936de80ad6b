package unnamed

import android.view.View

/**
 * Turns off long presses on a view.
 */
object ViewHelper {
    /** Stops [v] from taking long presses (no menu, no haptic), leaving its clicks. */
    fun cancelLongClick(v: View) {
        // A listener that returns true consumes any long press that still gets through.
        v.setOnLongClickListener { true }
        v.isLongClickable = false
        v.isHapticFeedbackEnabled = false
    }
}
