/*
 * Opens the system settings page of this app. The NEW_TASK flag lets a context that is not an
 * activity, such as the application, start it.
 */
package com.jallenia.base.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object AppUtil {
    /** Opens this app's page of the system settings (its permissions). */
    fun toSelfSettingActivity(context: Context) {
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
