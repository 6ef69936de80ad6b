package com.jallenia.base.data.model

/** A group of the dream dictionary (人物, 动物, ...), with the keywords it previews. */
data class JiemengGroup(val id: Int, val name: String?, var keywordList: List<JiemengKeyword> = emptyList())
