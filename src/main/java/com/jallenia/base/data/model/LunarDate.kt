package com.jallenia.base.data.model

/**
 * One day of the calendar: [year], [month], [day] zero-padded ("2026", "05", "01"), the lunar
 * month and day as printed ("十月", "廿七"), and what the almanac says suits it ([yi]) and not ([ji]).
 */
class LunarDate {
    var id: Int = 0
    var year: String? = null
    var month: String? = null
    var day: String? = null
    var lunarMonth: String? = null
    var lunarDay: String? = null
    var yi: String? = null
    var ji: String? = null
}
