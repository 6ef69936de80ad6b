package com.jallenia.base.data.bean

/** The user's points: total [point], earned today [todayPoint], and what they are worth in yuan. */
class PointInfoBean(var point: Int = 0, var todayPoint: Int = 0, var money: String = "0")
