package com.jallenia.base.data.bean

/**
 * One of a day's twelve two-hour periods: [name] (子时 ...), its clock [time], its gan-zhi, its
 * luck (吉 or 凶), what it suits and avoids, whom it clashes with, and whether it is the period now.
 */
data class TimeAvoidData(
    val name: String,
    val time: String,
    val ganZhi: String,
    val luck: String,
    val yi: List<String>,
    val ji: List<String>,
    val chongSha: String,
    val isCurrent: Boolean
)
