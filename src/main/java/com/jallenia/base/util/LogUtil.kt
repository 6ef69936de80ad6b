/*
 * Logs errors under one tag; a throwable without a message logs its class name.
 */
package com.jallenia.base.util

import android.util.Log

object LogUtil {
    private const val TAG = "weather"

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun e(t: Throwable) {
        Log.e(TAG, t.message ?: t.javaClass.name, t)
    }
}
