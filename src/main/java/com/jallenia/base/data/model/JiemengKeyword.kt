package com.jallenia.base.data.model

/** A dream keyword and what dreaming of it means. */
data class JiemengKeyword(val id: Int, val classId: Int, var keyword: String?, val content: String?)
