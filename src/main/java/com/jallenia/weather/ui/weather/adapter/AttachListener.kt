/*
 * Defers adding an IDPWidget's fragment into R.id.news until the given view attaches to a window;
 * it unregisters itself first, so the transaction commits only once, synchronously, with state
 * loss allowed.
 */
package com.jallenia.weather.ui.weather.adapter

import android.view.View
import androidx.fragment.app.FragmentTransaction
import com.bytedance.sdk.dp.IDPWidget
import com.szlkfn.zhkeweather.R

class AttachListener(
    private val view: View,
    private val transaction: FragmentTransaction,
    private val widget: IDPWidget
) :
    View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        view.removeOnAttachStateChangeListener(this)
        transaction.add(R.id.news, widget.fragment).commitNowAllowingStateLoss()
    }

    override fun onViewDetachedFromWindow(v: View) {}
}
