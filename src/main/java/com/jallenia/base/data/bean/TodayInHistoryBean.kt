package com.jallenia.base.data.bean

/** An event that happened on this month and day in [year]. */
data class TodayInHistoryBean(val year: String?, val title: String?)
