/*
 * Pads a view down by the status bar's height.
 */
package unnamed

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

object StatusBarHelper {
    /** Moves [view]'s content below the status bar drawn over it. */
    fun addStatusBarTopPadding(activity: Activity, view: View) {
        // The height is added to the view's current top padding, so each call pushes the content
        // down by another status bar height.
        view.setPadding(view.paddingLeft, view.paddingTop + ImmersionBar.getStatusBarHeight(activity), view.paddingRight, view.paddingBottom)
    }
}
