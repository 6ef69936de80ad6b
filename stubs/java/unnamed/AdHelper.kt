// Stand-in for the ad SDK's contact pages (customer contact, service, support): no such page
// exists here, so opening one only records it in the log.
package unnamed

import android.util.Log
import com.jallenia.weather.AdBaseActivity

object AdHelper {
    fun openContactPage(activity: AdBaseActivity<*, *>) {
        Log.d("AdHelper", "contact page from ${activity.javaClass.simpleName}")
    }

    fun openServicePage(activity: AdBaseActivity<*, *>) {
        Log.d("AdHelper", "service page from ${activity.javaClass.simpleName}")
    }

    fun openSupportPage(activity: AdBaseActivity<*, *>) {
        Log.d("AdHelper", "support page from ${activity.javaClass.simpleName}")
    }
}
