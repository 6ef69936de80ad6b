package com.jallenia.base.data.bean

/** A kind of feedback the user may pick, with the phrases offered for its description. */
class FeedbackTypeBean(var name: String = "", var tags: List<String> = emptyList(), var isSelect: Boolean = false)
