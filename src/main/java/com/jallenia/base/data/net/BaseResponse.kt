package com.jallenia.base.data.net

/** The server's envelope: code 0 carries data, any other code carries msg. */
data class BaseResponse<T>(val code: Int, val msg: String?, val data: T)
