package com.jallenia.base.data.bean

/** A group heading of an expandable list: its name and its icon. */
data class ExpandGroupData(val name: String, val iconRes: Int)
