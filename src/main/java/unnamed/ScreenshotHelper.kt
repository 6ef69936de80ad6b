/*
 * Draws a view or an activity's whole window into a new bitmap and keeps it in bitmap, where a
 * later page can read it.
 */
package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/** Takes the picture of a screen that the share page then shows and sends. */
object ScreenshotHelper {
    /** The last capture, kept until the next one. */
    var bitmap: Bitmap? = null
        private set

    fun capture(view: View) {
        // createBitmap throws on a zero size, so a view that is not laid out yet gives a 1×1
        // bitmap.
        val shot = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shot))
        bitmap = shot
    }

    fun capture(activity: Activity) = capture(activity.window.decorView)
}
