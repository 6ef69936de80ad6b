/*
 * Shows a short toast through the application context, so any screen can call it.
 */
package com.jallenia.base.util

import android.widget.Toast

object ToastUtil {
    fun showShort(msg: String) {
        Toast.makeText(Utils.getApp(), msg, Toast.LENGTH_SHORT).show()
    }
}
