/*
 * Holds the lunar day for the compass screen. loadDate turns an id into a date through LunarUtil
 * and posts it to the observers of getDate.
 */
package com.jallenia.weather.ui.calendar.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jallenia.base.base.BaseViewModel
import com.nlf.calendar.Lunar
import unnamed.CalendarRepository
import unnamed.LunarUtil

/** The day whose gods' directions the compass shows. */
class CompassViewModel : BaseViewModel<CalendarRepository>() {
    private val date = MutableLiveData<Lunar>()

    fun getDate(): MutableLiveData<Lunar> = date

    fun loadDate(id: Int) {
        // Setting value directly means this must run on the main thread.
        date.value = Lunar.fromDate(LunarUtil.toDate(id))
    }
}
