/*
 * Stores settings in the "mmkv" preferences, each in its own type.
 */
package com.jallenia.base.util

import android.content.Context

/** Small key-value settings, kept in SharedPreferences. A value is read back in its saved type. */
object MMKVUtil {
    private val prefs get() = Utils.getApp().getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    /** The value saved under [key], or [def] when there is none. */
    fun get(key: String, def: Any? = null): Any? = prefs.all[key] ?: def

    fun save(key: String, value: Any) {
        val editor = prefs.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
}
