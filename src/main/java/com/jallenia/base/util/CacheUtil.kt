/*
 * Reads and writes strings and booleans in the "cache" preferences. A missing string reads as "",
 * so callers test for an empty string, not for null.
 */
package com.jallenia.base.util

import android.content.Context

/** The app's cache of strings and flags (the weather JSON of each area, dates, settings). */
object CacheUtil {
    private val prefs get() = Utils.getApp().getSharedPreferences("cache", Context.MODE_PRIVATE)

    /** The string saved under [key], "" when there is none. */
    fun getSharedPreferences(key: String): String = prefs.getString(key, "") ?: ""

    fun updateSharedPreferences(key: String, value: String) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value in memory.
        prefs.edit().putString(key, value).apply()
    }

    fun getSharedPreferencesBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)
}
