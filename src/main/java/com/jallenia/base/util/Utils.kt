/*
 * Gets the application by reflection on ActivityThread, so callers need no Context.
 */
package com.jallenia.base.util

import android.app.Application

/** The running application. */
object Utils {
    @JvmStatic
    fun getApp(): Application =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
}
