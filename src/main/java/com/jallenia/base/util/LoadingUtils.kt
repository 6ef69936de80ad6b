/*
 * Keeps at most one loading dialog: showing a new one closes the last, and closeDialog always
 * clears the reference.
 */
package com.jallenia.base.util

import android.app.Dialog
import android.content.Context
import android.widget.TextView

/** The one loading dialog: a message in a small window; a new one replaces the old. */
object LoadingUtils {
    private var dialog: Dialog? = null

    fun showLoadingDialog(context: Context, msg: String = "加载中") {
        closeDialog()
        dialog = Dialog(context).apply {
            setContentView(TextView(context).apply {
                text = msg
                setPadding(48, 32, 48, 32)
            })
            // The dialog cannot be cancelled, so it stays until closeDialog is called.
            setCancelable(false)
            show()
        }
    }

    /** The dialog shown while the weather broadcast is being made. */
    fun showAudioLoadingDialog(context: Context) = showLoadingDialog(context, "播报生成中")

    fun closeDialog() {
        // The catch below keeps the dismiss from throwing out of this method, so the reference is
        // cleared on the next line either way.
        try {
            dialog?.dismiss()
        } catch (e: IllegalArgumentException) {
            // the window went with its activity
        }
        dialog = null
    }
}
