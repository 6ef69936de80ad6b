/*
 * Tells whether the device's location service is on and opens the system's location settings so
 * the user can turn it on. The NEW_TASK flag lets a context that is not an activity start that
 * screen.
 */
package com.jallenia.base.util

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings

object LocationUtil {
    /** Whether the device's location service is on. */
    fun isLocationEnabled(): Boolean {
        val manager = Utils.getApp().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isLocationEnabled
    }

    fun openGpsSettings(context: Context) {
        context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
