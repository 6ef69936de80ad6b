// Stand-in for the click analytics: it only records each tapped view in the log.
package unnamed

import android.util.Log
import android.view.View

object ClickTracker {
    fun trackClick(v: View) {
        Log.d("ClickTracker", "click ${v.id}")
    }
}
