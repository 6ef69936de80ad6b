package com.jallenia.base.util

import android.view.View

/** Shows and hides views. */
object ViewUtil {
    fun show(v: View) {
        v.visibility = View.VISIBLE
    }

    fun hide(v: View) {
        v.visibility = View.GONE
    }
}
