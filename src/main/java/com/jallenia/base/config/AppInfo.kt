/*
 * Holds process-wide build values. The channels can be set, and version asks the package manager
 * on every read, giving "" when versionName is null.
 */
package com.jallenia.base.config

import com.jallenia.base.util.Utils

object AppInfo {
    /** The channel this build is published on, sent with the analytics events. */
    var channel: String = "official"

    /** The sub-channel within [channel]. */
    var subChannel: String = "0"

    /** The app's version name, from its manifest. */
    val version: String
        get() = Utils.getApp().run { packageManager.getPackageInfo(packageName, 0).versionName.orEmpty() }
}
