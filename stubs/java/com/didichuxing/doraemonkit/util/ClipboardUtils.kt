// Stand-in for DoKit's ClipboardUtils (not served): copies text through Android's ClipboardManager.
package com.didichuxing.doraemonkit.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.jallenia.base.util.Utils

object ClipboardUtils {
    @JvmStatic
    fun copyText(text: CharSequence) {
        val clipboard = Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
