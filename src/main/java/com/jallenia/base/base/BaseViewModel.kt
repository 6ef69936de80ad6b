/*
 * Gives each view model a repository made by reflection from its type argument, plus one launch
 * helper. The helper runs in viewModelScope, so its work is cancelled when the view model is
 * cleared, and only block moves to the IO dispatcher.
 */
package com.jallenia.base.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A view model with its repository, built from the type argument, and a launcher for its work. */
open class BaseViewModel<R : BaseRepository<*>> : ViewModel() {
    @Suppress("UNCHECKED_CAST")
    val mRepository: R by lazy {
        // Built on first read and then kept. The repository class needs a no-argument constructor
        // that can be called from here, or newInstance throws.
        typeArgument(this, BaseRepository::class.java).getDeclaredConstructor().newInstance() as R
    }

    /** Runs [block] off the main thread, then [onSuccess] or [onError] and [onFinished] on it. */
    fun <T> launch(
        block: suspend CoroutineScope.() -> T,
        onSuccess: suspend CoroutineScope.(T) -> Unit = {},
        onError: (Throwable) -> Unit = {},
        onFinished: (T?) -> Unit = {}
    ) {
        viewModelScope.launch(block = {
            var result: T? = null
            try {
                val value = withContext(Dispatchers.IO) { block() }
                result = value
                // An exception from onSuccess is caught too and goes to onError, and result is
                // already set when onFinished gets it.
                onSuccess(this, value)
            } catch (e: Exception) {
                // Cancellation is rethrown rather than reported, while the finally block still
                // calls onFinished.
                if (e is kotlinx.coroutines.CancellationException) throw e
                onError(e)
            } finally {
                onFinished(result)
            }
        })
    }
}
