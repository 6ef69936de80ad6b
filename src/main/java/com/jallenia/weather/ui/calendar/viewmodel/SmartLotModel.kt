/*
 * Holds the day and the lot a fortune-lot page shows. loadLunarDate asks a calendar repository
 * made for each call, loadSign asks this model's own repository, and each result reaches the page
 * through the getters' LiveData.
 */
package com.jallenia.weather.ui.calendar.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jallenia.base.base.BaseViewModel
import com.jallenia.base.data.model.LunarDate
import com.jallenia.base.data.model.Sign
import unnamed.CalendarRepository
import unnamed.SignRepository

/** The fortune-lot page's model: the day shown and the lot drawn. The taboo page shares it. */
class SmartLotModel : BaseViewModel<SignRepository>() {
    private val lunarDateData = MutableLiveData<LunarDate>()
    private val signData = MutableLiveData<List<Sign>>()

    fun getLunarDateData(): MutableLiveData<LunarDate> = lunarDateData

    fun getSignData(): MutableLiveData<List<Sign>> = signData

    fun loadLunarDate(year: String, month: String, day: String) {
        // Only the first date returned is shown. An empty list leaves the previous value in place.
        launch({ CalendarRepository().getLunarDates(year, month, day) }, { list ->
            list.firstOrNull()?.let { lunarDateData.value = it }
        })
    }

    fun loadSign(number: Int) {
        launch({ mRepository.getSigns(number) }, { signData.value = it })
    }
}
