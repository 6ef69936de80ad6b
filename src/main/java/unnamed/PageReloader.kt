/*
 * Finishes a page with no exit animation, so the relaunched copy replaces it unseen.
 */
package unnamed

import android.app.Activity

object PageReloader {
    /** A page about to start itself again closes, so the new one takes its place. */
    fun beforeReload(activity: Activity) {
        activity.finish()
        activity.overridePendingTransition(0, 0)
    }
}
