/*
 * Defers a page's loading to its first onResume, so pages that are built but not yet shown fetch
 * nothing. The loaded flag belongs to each instance, so a page made anew loads again.
 */
package com.jallenia.weather.base

import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.jallenia.base.base.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A page that loads its data the first time it is shown (lazyLoadData). */
abstract class AdBaseLazyFragment<VM : BaseViewModel<*>, DB : ViewBinding> : AdBaseFragment<VM, DB>() {
    private var loaded = false

    abstract fun lazyLoadData()

    override fun onResume() {
        super.onResume()
        if (!loaded) {
            loaded = true
            lazyLoadData()
        }
    }

    /** Runs [block] while the page lives. */
    fun launch(block: suspend CoroutineScope.() -> Unit) = lifecycleScope.launch(block = block)
}
