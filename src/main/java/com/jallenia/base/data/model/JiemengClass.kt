package com.jallenia.base.data.model

/** A class of dreams inside a group; [select] marks the one shown. */
data class JiemengClass(val id: Int, val groupId: Int, val name: String?, var select: Boolean = false)
