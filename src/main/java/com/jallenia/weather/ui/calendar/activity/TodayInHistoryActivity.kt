/*
 * Browses "today in history" events one day at a time. selectedDate is the mutable day being
 * shown, and today is fixed when the activity is created. initVar turns the "calendarSelectDate"
 * extra into a whole-day offset from today, and loadData relies on it to either reset to today or
 * shift by that offset. Each navigation path moves selectedDate, rewrites the tvDate label, hides
 * tvToday only when the day is today, and asks mViewModel for that month and day. The observer in
 * initDataObserver then replaces the list.
 */
package com.jallenia.weather.ui.calendar.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.jallenia.base.util.TimeUtil
import com.jallenia.weather.AdBaseActivity
import com.jallenia.weather.databinding.ActivityTodayInHistoryBinding
import com.jallenia.weather.ui.calendar.adapter.TodayInHistoryAdapter
import com.jallenia.weather.ui.calendar.viewmodel.CalendarViewModel
import com.szlkfn.zhkeweather.R
import java.util.Calendar
import unnamed.AdManager
import unnamed.AppConfig
import unnamed.ClickTracker
import unnamed.DateUtil
import unnamed.EventTracker
import unnamed.TimePickerBuilder
import unnamed.TimePickerView

class TodayInHistoryActivity : AdBaseActivity<CalendarViewModel, ActivityTodayInHistoryBinding>() {
    private var selectedDate: Calendar = Calendar.getInstance()
    /**
     * Captured once and never moved, so every today check compares against this activity's
     * creation day.
     */
    private var today: Calendar = Calendar.getInstance()
    private var isToday: Boolean = true
    /**
     * Whole days between the passed date and today; it is only used when isToday is false.
     */
    private var dayOffset = 0
    private var adShown = false

    /**
     * Assigned in initView; shiftDays calls setDate on it, so loadData must run after initView.
     */
    lateinit var mPicker: TimePickerView

    lateinit var mTodayInHistoryAdapter: TodayInHistoryAdapter


    override fun getLayoutId(): Int {
        return R.layout.activity_today_in_history
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        EventTracker.onEvent("today_history_activity")
        mDataBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        mTodayInHistoryAdapter = TodayInHistoryAdapter(R.layout.history_item, null)
        mDataBinding.recyclerView.adapter = mTodayInHistoryAdapter
        mPicker = TimePickerBuilder(this) { date, view ->
            selectedDate.time = date
            // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12 for the label and the query.
            val month = selectedDate.get(Calendar.MONTH) + 1
            val day = selectedDate.get(Calendar.DAY_OF_MONTH)
            val year = selectedDate.get(Calendar.YEAR)
            val todayMonth = today.get(Calendar.MONTH) + 1
            val todayDay = today.get(Calendar.DAY_OF_MONTH)
            val todayYear = today.get(Calendar.YEAR)
            // The year is compared too, so the same month and day in another year still shows the
            // Today button.
            if (month == todayMonth && day == todayDay && year == todayYear){
                mDataBinding.tvToday.visibility = View.INVISIBLE
            }else{
                mDataBinding.tvToday.visibility = View.VISIBLE
            }
            mDataBinding.tvDate.text = "${month}月${day}日"
            // Only month and day are sent, so the year picked does not change which events load.
            mViewModel.loadTodayInHistory(
                (selectedDate.get(Calendar.MONTH) + 1).toString(),
                selectedDate.get(Calendar.DAY_OF_MONTH).toString()
            )
        }
            .setType(booleanArrayOf(false, true, true, false, false, false))
            .setTextColorCenter(Color.parseColor("#333333"))
            .setTextColorOut( Color.parseColor("#999999"))
            .setContentTextSize(22)
            .setSubmitColor( Color.parseColor("#CF3D41"))
            .setCancelColor( Color.parseColor("#999999"))
            .setItemVisibleCount(5)
            .setLineSpacingMultiplier(3f)
            .setDate(selectedDate)
            .addOnCancelClickListener { view -> ClickTracker.trackClick(view) }
            .build()

        val todayMonth = (today.get(Calendar.MONTH) + 1).toString()
        val todayDay = today.get(Calendar.DAY_OF_MONTH).toString()
        mDataBinding.tvDate.text = "${todayMonth}月${todayDay}日"

        mDataBinding.tvDate.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            mPicker.show()
        }
        mDataBinding.ivPreviousDay.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            previousDay()
        }

        mDataBinding.ivNextDay.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            nextDay()
        }
        mDataBinding.tvToday.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            resetToToday()
        }

        mDataBinding.ivBack.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            finish()
        }
    }

    // Works out how many days the date passed in lies away from today
    override fun initVar() {
        val currDayString = DateUtil.getCurrentDate()
        val timestamp = TimeUtil.string2Millis(currDayString, "yyyy-MM-dd")
        val todaySeconds = timestamp / 1000
        // If the extra is missing, today's date is used, which gives an offset of 0 and leaves
        // isToday true.
        val calendarSelectDate = intent.getStringExtra("calendarSelectDate") ?: currDayString
        val calendarSelectTimestamp = TimeUtil.string2Millis(calendarSelectDate, "yyyy-MM-dd")
        val selectedSeconds = calendarSelectTimestamp / 1000
        // Example: a date two days after today differs by 172800 seconds, and 172800 / 86400 gives
        // 2. A date one day earlier gives -1, because the division truncates toward zero.
        val day = ((selectedSeconds - todaySeconds) / 86400).toInt()
        if (day != 0) {
            isToday = false
            dayOffset = day
        }
    }

    override fun loadData() {
        if (isToday) {
            resetToToday()
        } else {
            shiftDays(dayOffset)
        }
    }

    override fun initDataObserver() {
        // Replaces the whole list and scrolls to the top, so a newly chosen day starts at its
        // first entry.
        mViewModel.todayInHistoryLiveData.observe(this) {
            mTodayInHistoryAdapter.setList(it)
            mDataBinding.recyclerView.scrollToPosition(0)
        }
    }

    fun showAd() {
        if (AppConfig.isAdOpen()) {
            // Result of the ad is ignored either way
            AdManager.getInstance().loadAndShow(this, object : AdManager.OnAdListener {
                override fun onFailure(error: String) {
                }

                override fun onSuccess() {
                }
            })
        }
    }

    @SuppressLint("SetTextI18n")
    fun nextDay() {
        // Calendar.add carries over into month and year, so moving forward from December 31 lands
        // on January 1 and the label shows 1月1日.
        selectedDate.add(Calendar.DAY_OF_MONTH, 1)
        val month = selectedDate.get(Calendar.MONTH) + 1
        val day = selectedDate.get(Calendar.DAY_OF_MONTH)
        val year = selectedDate.get(Calendar.YEAR)
        val todayMonth = today.get(Calendar.MONTH) + 1
        val todayDay = today.get(Calendar.DAY_OF_MONTH)
        val todayYear = today.get(Calendar.YEAR)
        if (month == todayMonth && day == todayDay && year == todayYear){
            mDataBinding.tvToday.visibility = View.INVISIBLE
        }else{
            mDataBinding.tvToday.visibility = View.VISIBLE
        }
        mDataBinding.tvDate.text = "${month}月${day}日"

        mViewModel.loadTodayInHistory(month.toString(), day.toString())
    }

    @SuppressLint("SetTextI18n")
    fun previousDay() {
        // Moving back from March 1 lands on the last day of February, 28 or 29 depending on
        // selectedDate's year.
        selectedDate.add(Calendar.DAY_OF_MONTH, -1)
        val month = selectedDate.get(Calendar.MONTH) + 1
        val day = selectedDate.get(Calendar.DAY_OF_MONTH)
        val year = selectedDate.get(Calendar.YEAR)
        val todayMonth = today.get(Calendar.MONTH) + 1
        val todayDay = today.get(Calendar.DAY_OF_MONTH)
        val todayYear = today.get(Calendar.YEAR)
        if (month == todayMonth && day == todayDay && year == todayYear){
            mDataBinding.tvToday.visibility = View.INVISIBLE
        }else{
            mDataBinding.tvToday.visibility = View.VISIBLE
        }
        mDataBinding.tvDate.text = "${month}月${day}日"


        mViewModel.loadTodayInHistory(month.toString(), day.toString())
    }

    @SuppressLint("SetTextI18n")
    fun resetToToday() {
        val currentMonth = today.get(Calendar.MONTH) + 1
        val currentDay = today.get(Calendar.DAY_OF_MONTH)
        // Copies today's instant into selectedDate, so the two Calendar objects stay separate and
        // later adds do not move today.
        selectedDate.time = today.time
        mDataBinding.tvDate.text = "${currentMonth}月${currentDay}日"
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        mDataBinding.tvToday.visibility = View.INVISIBLE
        mViewModel.loadTodayInHistory(currentMonth.toString(), currentDay.toString())
    }

    @SuppressLint("SetTextI18n")
    fun shiftDays(offset: Int) {
        // A negative offset moves back. For example, -3 from the 2nd of a month lands on the
        // 3rd-to-last day of the month before.
        selectedDate.add(Calendar.DAY_OF_MONTH, offset)
        val month = selectedDate.get(Calendar.MONTH) + 1
        val day = selectedDate.get(Calendar.DAY_OF_MONTH)
        val year = selectedDate.get(Calendar.YEAR)
        val todayMonth = today.get(Calendar.MONTH) + 1
        val todayDay = today.get(Calendar.DAY_OF_MONTH)
        val todayYear = today.get(Calendar.YEAR)
        if (month == todayMonth && day == todayDay && year == todayYear){
            mDataBinding.tvToday.visibility = View.INVISIBLE
        }else{
            mDataBinding.tvToday.visibility = View.VISIBLE
        }
        mDataBinding.tvDate.text = "${month}月${day}日"


        mViewModel.loadTodayInHistory(month.toString(), day.toString())
        // Moves the picker's wheels to the shifted day so that opening it starts there.
        mPicker.setDate(selectedDate)
    }

    override fun onResume() {
        super.onResume()
        // Limits the ad to the first resume of this instance.
        if (!adShown) {
            adShown = true
            showAd()
        }

    }
}
