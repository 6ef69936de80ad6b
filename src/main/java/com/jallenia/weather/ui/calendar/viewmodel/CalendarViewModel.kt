/*
 * Drives a month calendar screen and a few reward requests. getCurrentLunar and
 * setCurrentLunarByDay ask the repository for a day, store it as the selection, and then build a
 * three-month window: previous, current and next month, each padded into a full-week grid. The
 * current month gets holiday work or rest status merged in. updateMonthDates then sets the
 * weekend, selected, today and current-month flags and publishes the result. Those flags read
 * selectedDateLiveData and todayLiveData, so both must be set before a month load finishes. The
 * other methods send today-in-history, daily-task and double-gold requests, and update the shared
 * point and task caches when a request succeeds.
 */
package com.jallenia.weather.ui.calendar.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jallenia.base.base.BaseViewModel
import com.jallenia.base.config.PointInfoHelper
import com.jallenia.base.data.bean.HolidayData
import com.jallenia.base.data.bean.ReceiveGoldData
import com.jallenia.base.data.bean.TaskCenterData
import com.jallenia.base.data.bean.TodayInHistoryBean
import com.jallenia.base.data.model.LunarDate
import com.jallenia.base.data.net.Result
import com.jallenia.base.data.net.execute
import com.jallenia.base.data.net.getApi
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import unnamed.CalendarRepository
import unnamed.DateUtil
import unnamed.LunarUtil
import unnamed.PointRefreshEvent
import unnamed.TaskCenterCache
import com.nlf.calendar.Lunar

class CalendarViewModel : BaseViewModel<CalendarRepository>() {

    // 日常任务完成标记
    var isDayTaskDone = false
        /**
         * Only markDayTaskDone sets this to true, and completeDayTask resets it to false before
         * each request.
         */
        private set
    var pointDailyTask = TaskCenterData.PointDailyTask()

    /**
     * 标记日常任务已完成
     */
    fun markDayTaskDone() {
        isDayTaskDone = true
    }

    var isDoublePointClaimed = false

    // 当前日期选中状态
    val currentDayFlagLiveData = MutableLiveData<Boolean>()

    //当前选中的日期
    val selectedDateLiveData = MutableLiveData<LunarDate>()

    //今日日期
    val todayLiveData = MutableLiveData<LunarDate>()

    // 日期列表数据
    private val dateListLiveData = MutableLiveData<List<LunarDate>>()
    /**
     * Always three lists, in the order previous month, current month, next month, as built by
     * getDateListByMonth.
     */
    val monthDatesLiveData = MutableLiveData<ArrayList<List<LunarDate>>>()

    // 加载状态
    val loadingLiveData = MutableLiveData<Boolean>()

    // 节假日数据缓存
    private val holidayMap = HashMap<String, HolidayData>()
    /**
     * Keys are year and month run together with no separator, and getHolidayByYearMonth checks
     * them before fetching.
     */
    private val fetchedYearMonths = HashMap<String, Boolean>()

    // 以当前农历为起点，按偏移天数选中日期
    fun selectDateByIndex(index: Int) {
        // Does nothing until getLunarById has filled lunarLiveData. Otherwise it selects the date
        // index days after that lunar day.
        lunarLiveData.value?.apply {
            val dayForIndex = this.next(index)
            val lunarDate = LunarUtil.toLunarDate(dayForIndex)
            selectedDateLiveData.value = lunarDate
        }

    }

    // 设置当前日期子项选中状态
    fun setCurrentDayFlag(isSelect: Boolean) {
        // An unset value counts as false. postValue applies later, so a second call made at once
        // may still compare against the old value.
        val dayFlag = currentDayFlagLiveData.value ?: false
        if (dayFlag != isSelect) {
            currentDayFlagLiveData.postValue(isSelect)
        }
    }

    fun getSelectedDayId(): Int {
        // Returns 0 when nothing is selected.
        return selectedDateLiveData.value?.id ?: 0
    }

    /**
     * 获取今日的农历日期并加载当月日期列表
     */
    fun getCurrentLunar() {
        // Only updateMonthDates sets this back to false, at the end of the month load.
        loadingLiveData.value = true
        viewModelScope.launch {
            val year = DateUtil.getYear()
            val month = DateUtil.getMonth()
            val day = DateUtil.getDay()
            val list = mRepository.getLunarDates(year, month, day)
            if (list.size > 0) {
                // The first entry is taken as the requested day, so at first the selection and
                // today are the same object.
                selectedDateLiveData.value = list[0]
                todayLiveData.value =list[0]
                getDateListByMonth(year, month)
            }
        }

    }

    /**
     * 按指定日期设置选中的农历日期
     */
    fun setCurrentLunarByDay(year: String, month: String, day: String) {
        viewModelScope.launch {
            val list = mRepository.getLunarDates(year, month, day)
            if (list.size > 0) {
                // todayLiveData is not changed here, so the today marker stays where
                // getCurrentLunar put it.
                selectedDateLiveData.value = list[0]
                getDateListByMonth(year, month)
            }
        }

    }

    /**
     * Wrapping the work in async and awaiting it at once makes callers suspend until the grid is
     * ready. Cache keys look like "<year>-03" because callers pass two-digit months.
     */
    private suspend fun getDateListByM(year: String, month: String) =
        viewModelScope.async {
            val key = "$year-$month"
            // 检查缓存
            val cachedDates = mRepository.getCachedMonth(key)
            if (cachedDates != null) {
                return@async cachedDates
            }
            
            val dateList = mRepository.getLunarDates(year, month, "01")

            var newDateList: List<LunarDate> = ArrayList()
            if (dateList.size > 0) {
                val date = dateList[0]
                // 首日的星期序号即前一月补足的天数
                val firstDayWeek = LunarUtil.weekIndex(date.week)
                val firstDayId = date.id - firstDayWeek
                // If the 1st falls at index 4, a 31-day month ends exactly at cell 35. From index
                // 5 onward the grid grows to 42 cells, even for months that would fit in 35.
                if (firstDayWeek <= 4) {// 总共5周
                    newDateList = mRepository.getWeekDates(firstDayId, 35)
                } else {// 总共6周
                    newDateList = mRepository.getWeekDates(firstDayId, 42)
                }
            }
            // 缓存结果
            mRepository.cacheMonth(key, newDateList)
            return@async newDateList
        }.await()


    private fun getDateListByMonth(year: String, month: String) {
        viewModelScope.launch {
            // Month "01" takes its previous month from year-1, month "12"; month "12" takes its
            // next month from year+1, month "01". %02d keeps the keys two digits wide so they
            // match the cache.
            val preMonth = if (month.toInt() - 1 == 0) {
                getDateListByM((year.toInt() - 1).toString(), "12")
            } else {
                getDateListByM(year, String.format("%02d", month.toInt() - 1))

            }

            val nextMonth = if (month.toInt() + 1 == 13) {
                getDateListByM((year.toInt() + 1).toString(), "01")
            } else {
                getDateListByM(year, String.format("%02d", month.toInt() + 1))

            }

            // The three months load one after another, since each call awaits its grid. Only the
            // current month gets holiday status.
            val dateList = getDateListByM(year, month)
            val holiDays = getHolidayByYearMonth(dateList)
            val finalDateList = applyHolidayStatus(holiDays, dateList)

            val allMonthList = arrayListOf<List<LunarDate>>()
            allMonthList.add(preMonth)
            allMonthList.add(finalDateList)
            allMonthList.add(nextMonth)
            if (allMonthList.size > 0) {
                updateMonthDates(allMonthList)
            }
        }
    }

    /**
     * 收集节假日信息
     */
    private suspend fun getHolidayByYearMonth(dateList: List<LunarDate>): ArrayList<HolidayData> {
        val holidays = arrayListOf<HolidayData>()
        if (holidayMap.size > 0) {
            for (lunarDate in dateList) {
                // Month and day lose their leading zeros, so day "05" of month "03" becomes
                // "<year>-3-5". A holiday matches only if its festival string has that same form.
                val key = "${lunarDate.year}-${lunarDate.month?.toInt()}-${lunarDate.day?.toInt()}"
                val holidayData = holidayMap[key]
                if (holidayData != null && !holidays.contains(holidayData)) {
                    holidays.add(holidayData)
                }
            }
        }

        // Index 15 always falls inside the target month, because at most 6 padding cells come
        // first. That makes it the 10th to 16th of the month. A fetch happens only when no cached
        // holiday matched any cell of the grid.
        if (!fetchedYearMonths.containsKey("${dateList[15].year?.toInt()}${dateList[15].month?.toInt()}") && holidays.size == 0) {
            // The answer is awaited, so its holidays are in the list this load returns.
            run {
                val hashMap = HashMap<String, String>()
                hashMap["year"] = dateList[15].year?.toInt().toString()
                hashMap["month"] = dateList[15].month?.toInt().toString()
                // execute wraps the call in a Result. Only Success is handled, so a failed call
                // returns the empty list.
                execute { getApi().getHoliday(hashMap) }
            }.let { result ->
                if (result is Result.Success) {
                    if (result.data.size > 0) {
                        result.data.forEach {
                            // If two fetched entries share a festival key, only the first one is
                            // kept.
                            if (!holidayMap.containsKey(it.festival)) {
                                holidayMap[it.festival] = it
                            }
                        }
                        // Rescanning after the merge also picks up padding days from neighbouring
                        // months that have fetched holidays.
                        for (lunarDate in dateList) {
                            val key =
                                "${lunarDate.year}-${lunarDate.month?.toInt()}-${lunarDate.day?.toInt()}"
                            val holidayData = holidayMap[key]
                            if (holidayData != null && !holidays.contains(holidayData)) {
                                holidays.add(holidayData)
                            }
                        }
                    }

                }
            }
        }
        return holidays
    }


    // 将节假日的上班/休息状态写入对应日期
    private suspend fun applyHolidayStatus(
        holiDays: ArrayList<HolidayData>,
        dateList: List<LunarDate>
    ): List<LunarDate> {
        // Compares every holiday entry with every grid cell. workStatus is written in place, and
        // the same list object is returned.
        if (holiDays.size != 0) {
            holiDays.forEach {
                if (it.list != null && it.list.size != 0) {
                    dateList.forEach { calendarModel ->
                        it.list.forEach { holiday ->
                            if ("${calendarModel.year}-${calendarModel.month?.toInt()}-${calendarModel.day?.toInt()}" == holiday.date) {
                                calendarModel.workStatus = holiday.status
                            }
                        }
                    }
                }
            }
        }
        return dateList
    }


    // 刷新各日期的周末、选中、今日及当月标记
    private fun updateMonthDates(allMonthList: ArrayList<List<LunarDate>>) {
        // flatMap over single-item lists keeps the original LunarDate objects, so the flags below
        // change them in place.
        val updateDate = arrayListOf<List<LunarDate>>()

        allMonthList.forEach { dates ->
            val selectedDate = selectedDateLiveData.value
            val todayDate = todayLiveData.value
            val newDates = dates.flatMap { dateModel ->
                dateModel.isWeekend = LunarUtil.isWeekend(dateModel.week)
                val outPutDate = listOf(dateModel)
                // Selected and today are matched by id. Current month is matched only by the month
                // string of the selection, so padding cells from neighbouring months get false. In
                // the neighbour lists, only their padding cells that share the selected month get
                // true.
                dateModel.isSelect = (selectedDate != null && selectedDate.id == dateModel.id)
                dateModel.isCurrentDay =  (todayDate != null && todayDate.id == dateModel.id)
                dateModel.isCurrentMonth = selectedDate?.month == dateModel.month
                outPutDate
            }
            updateDate.add(newDates)
        }
        monthDatesLiveData.value = updateDate
        loadingLiveData.value = false
    }

    /**
     * 日期点击
     */
    fun onDateClicked(clickItem: LunarDate) {
        // An in-month click only sets the flags again on the loaded lists. A click outside the
        // month reloads the whole three-month window around that date.
        if (clickItem.isCurrentMonth) {
            selectedDateLiveData.value = clickItem
            monthDatesLiveData.value?.let { updateMonthDates(it) }
        } else {
            setCurrentLunarByDay(
                clickItem.year ?: "",
                clickItem.month ?: "",
                clickItem.day ?: ""
            )
        }
    }

    // 今日历史
    val todayInHistoryLiveData = MutableLiveData<List<TodayInHistoryBean>>()

    /**
     * @param month 月
     * @param day 日
     */
    fun loadTodayInHistory(month: String, day: String) {
        launch({
            val hashMap = HashMap<String, String>()
            hashMap["month"] = month
            hashMap["day"] = day
            execute { getApi().todayInHistory(hashMap) }
        }, { result ->
            if (result is Result.Success) {
                // Only a Success result replaces the list; failures leave the old value.
                todayInHistoryLiveData.value = result.data
            }
        })
    }

    /**
     * 日常任务完成并且领取金币
     */
    fun completeDayTask(dayTask: TaskCenterData.PointDailyTask, onSuccess:(ReceiveGoldData) ->Unit) {
        // Reset before the request, so the flag stays false until markDayTaskDone is called again.
        isDayTaskDone = false
        launch({
            val hashMap = HashMap<String, String>()
            hashMap["dailyType"] = dayTask.type.toString()
            execute { getApi().receiveDailyTaskPoint(hashMap) }
        }, { result ->
            if (result is Result.Success) {
                onSuccess.invoke(result.data)
                EventBus.getDefault().post(PointRefreshEvent())
                // Money and point are replaced by the server values, while todayPoint adds
                // receivePoint to its running total.
                PointInfoHelper.apply {
                    pointInfo.money = result.data.money
                    pointInfo.point = result.data.point
                    pointInfo.todayPoint =
                        pointInfo.todayPoint + result.data.receivePoint
                }

                //修改缓存中任务中心数据
                val taskCenterCache: TaskCenterData? = TaskCenterCache.get()
                taskCenterCache?.pointDailyTaskList?.apply {
                    for (position in indices) {
                        // Every cached daily task with type 6 gains one completion, whatever
                        // dayTask.type is.
                        if (get(position).type == 6) {
                            get(position).completeNumber =
                                get(position).completeNumber + 1
                        }
                    }
                    // Writes the updated list back to the task center cache.
                    TaskCenterCache.get()?.pointDailyTaskList = this
                }
            }
        })
    }

    /**
     * 领取双倍金币
     * @param doublePointSecret 金币秘钥
     */
    fun doublePoint(doublePointSecret: String, onSuccess:(ReceiveGoldData) ->Unit) {
        launch({
            val hashMap = HashMap<String, String>()
            hashMap["doublePointSecret"] = doublePointSecret
            execute { getApi().receiveDoublePoint(hashMap) }
        }, { result ->
            if (result is Result.Success) {
                // Only success reaches the caller; no local point or cache state changes here.
                onSuccess.invoke(result.data)
            }
        })
    }

    // 农历存储
    val lunarLiveData = MutableLiveData<Lunar>()
    fun getLunarById(id: Int) {
        viewModelScope.launch {
            // Turns the day id into a Date with LunarUtil and then into a Lunar. selectDateByIndex
            // reads the value set here.
            lunarLiveData.value = Lunar.fromDate(LunarUtil.toDate(id))
        }
    }

    /**
     * 根据星宿查询对应的七曜
     *
     */
    fun getStarElement(stars: String): String {
        // Each of the seven luminaries has four mansions, 28 in all. Any other input returns the
        // empty string.
        var starElement = ""
        when (stars) {
            "井", "奎", "斗", "角" -> starElement = "木"
            "亢", "娄", "牛", "鬼" -> starElement = "金"
            "危", "张", "心", "毕" -> starElement = "月"
            "参", "壁", "箕", "轸" -> starElement = "水"
            "女", "柳", "氐", "胃" -> starElement = "土"
            "室", "尾", "翼", "觜" -> starElement = "火"
            "房", "星", "昴", "虚" -> starElement = "日"
        }

        return starElement
    }


}
