// Stand-in for Umeng analytics (MobclickAgent): it only records each event in the log.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    /**
     * Umeng's onEvent counts the event in its analytics service; here nothing is sent.
     */
    @JvmStatic
    fun onEvent(context: Context, id: String?) {
        Log.d("MobclickAgent", "event $id")
    }

    @JvmStatic
    fun onEvent(context: Context, id: String?, label: String?) {
        Log.d("MobclickAgent", "event $id $label")
    }
}
