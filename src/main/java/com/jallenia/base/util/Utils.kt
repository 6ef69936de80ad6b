package com.jallenia.base.util

import android.app.Application

object Utils {
    /** The running application (the process's current one). */
    fun getApp(): Application = Class.forName("android.app.ActivityThread")
        .getMethod("currentApplication").invoke(null) as Application
}
