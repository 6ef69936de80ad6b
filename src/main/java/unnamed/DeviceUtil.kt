/*
 * Keeps a random UUID as the device id in its own preferences file.
 */
package unnamed

import android.content.Context
import com.jallenia.base.util.Utils
import java.util.UUID

/** This device's id, made once and kept, sent with the login. */
object DeviceUtil {
    private val prefs get() = Utils.getApp().getSharedPreferences("device", Context.MODE_PRIVATE)

    /**
     * The first call creates and stores the id; later calls return the stored one.
     */
    fun getDeviceId(): String = prefs.getString("device_id", null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }

    /** Records that a user signed in on this device. */
    fun onLoginSuccess() {
        // Stores only the time of the sign-in.
        prefs.edit().putLong("last_login_time", System.currentTimeMillis()).apply()
    }
}
