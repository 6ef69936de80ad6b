package unnamed

import android.os.SystemClock
import android.view.View

/**
 * Guards a view's clicks against fast repeats.
 */
object ViewClickUtil {
    /** Runs [action] on a tap, ignoring taps that come within 500 ms of the last one. */
    fun setOnSingleClick(view: View, action: () -> Unit) {
        // last is captured by this listener only, so each view keeps its own 500 ms window.
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            // A zero last value lets the first tap through at any clock reading.
            if (last == 0L || now - last >= 500) {
                last = now
                action()
            }
        }
    }
}
