/*
 * Success carries the data; Error carries the server's code, or -1 when the call itself failed.
 */
package com.jallenia.base.data.net

/** The outcome of a server call. */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val code: Int, val message: String) : Result<Nothing>()
}
