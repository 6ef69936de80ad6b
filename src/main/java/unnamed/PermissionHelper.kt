/*
 * Checks Android runtime permissions and asks the user only for the ones still missing. A Request
 * keeps the list given to permissions(). request() splits that list by the current grant state and
 * calls back at once when nothing is missing. Otherwise it adds a headless PermissionFragment that
 * holds the list and a result handler; the fragment shows the system prompt in onCreate, passes
 * the answers back and then removes itself.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Runtime permissions: isGranted, or init(activity or fragment).permissions(...).request { allGranted,
 * grantedList, deniedList -> }. The system prompt is asked through a small headless fragment.
 */
object PermissionHelper {
    fun isGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun init(activity: FragmentActivity) = Request(activity.supportFragmentManager, activity)

    /**
     * The asking fragment goes under the fragment's child manager, and requireContext throws if
     * the fragment is not attached yet.
     */
    fun init(fragment: Fragment) = Request(fragment.childFragmentManager, fragment.requireContext())

    class Request(private val manager: FragmentManager, private val context: Context) {
        private var permissions = arrayOf<String>()

        fun permissions(vararg permissions: String) = apply { this.permissions = arrayOf(*permissions) }

        fun request(callback: (allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) -> Unit) {
            // The partition keeps the order given to permissions(), so the callback's lists follow
            // that order.
            val (granted, denied) = permissions.partition { isGranted(context, it) }
            if (denied.isEmpty()) {
                callback(true, granted, denied)
                return
            }
            val asker = PermissionFragment()
            // A permission counts as granted if its answer says so or if it is granted now, so a
            // permission the answer leaves out is still judged by its real state.
            asker.onResult = { results ->
                val (yes, no) = permissions.partition { results[it] == true || isGranted(context, it) }
                callback(no.isEmpty(), yes, no)
            }
            // wanted and onResult must be set before the commit below, because onCreate reads
            // wanted as soon as the fragment is added.
            asker.wanted = permissions
            // The commit is synchronous, so the fragment is added before request returns.
            manager.beginTransaction().add(asker, "permission_helper").commitNowAllowingStateLoss()
        }
    }

    /** Asks for its permissions once it is attached and reports the answers. */
    class PermissionFragment : Fragment() {
        var wanted = arrayOf<String>()
        var onResult: (Map<String, Boolean>) -> Unit = {}

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            @Suppress("DEPRECATION")
            requestPermissions(wanted, 1)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // Answers are paired with permissions by index; an empty answer (a cancelled prompt)
            // gives an empty map, and the recheck in onResult decides.
            onResult(permissions.indices.associate { permissions[it] to (grantResults[it] == PackageManager.PERMISSION_GRANTED) })
            // The fragment removes itself, so the next request adds a fresh one.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
