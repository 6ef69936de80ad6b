/*
 * Tests CalendarViewModel against BackendServer. One test checks the month grids around today and
 * what a click on a trailing day of the next month does. One checks that holiday and work statuses
 * are there on the first display. One checks that completing the almanac task and doubling it adds
 * points and updates TaskCenterCache. Results arrive asynchronously, so each step waits with await
 * on the LiveData or callback value.
 */
package com.jallenia.weather.ui.calendar

import com.jallenia.base.config.PointInfoHelper
import com.jallenia.base.data.bean.ReceiveGoldData
import com.jallenia.base.data.bean.TaskCenterData
import com.jallenia.base.data.model.LunarDate
import com.jallenia.base.data.net.ApiConfig
import com.jallenia.server.BackendServer
import com.jallenia.weather.ui.calendar.viewmodel.CalendarViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.DateUtil
import unnamed.TaskCenterCache

@RunWith(RobolectricTestRunner::class)
class CalendarViewModelTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, and the base URL
     * is set before any view model call.
     */
    private val server = BackendServer().start().also { ApiConfig.baseUrl = it.baseUrl }

    @After
    fun stop() = server.stop()

    /**
     * This key has the same year-month-day form that DateUtil.getCurrentDate and the literal dates
     * here are compared against.
     */
    private fun key(d: LunarDate) = "${d.year}-${d.month}-${d.day}"

    @Test
    fun monthGridsAroundTodayAndAClickedDayOfAnotherMonth() {
        val vm = CalendarViewModel()
        vm.getCurrentLunar()
        await { vm.monthDatesLiveData.value != null }
        val today = DateUtil.getCurrentDate()
        assertEquals(today, key(vm.selectedDateLiveData.value!!))
        val grids = vm.monthDatesLiveData.value!!
        // There are three grids, and the middle one is the selected month.
        assertEquals(3, grids.size)
        grids.forEach { grid ->
            assertTrue(grid.size == 35 || grid.size == 42)
            assertEquals("日", grid[0].week)
            assertEquals((0 until grid.size).map { grid[0].id + it }, grid.map { it.id })
        }
        val todayCell = grids[1].single { it.isCurrentDay }
        assertEquals(today, key(todayCell))
        assertTrue(todayCell.isSelect && todayCell.isCurrentMonth)
        // Cell 15 is in the third week, which always falls inside the grid's own month.
        assertEquals(DateUtil.getMonth(), grids[1][15].month)

        // The last cell outside the month is a day of the next month that trails the grid.
        val other = grids[1].last { !it.isCurrentMonth }
        vm.onDateClicked(other)
        // Clicking that day makes its month the middle grid, which is why the wait checks cell
        // 15's month.
        await { vm.monthDatesLiveData.value!![1][15].month == other.month }
        assertEquals(key(other), key(vm.selectedDateLiveData.value!!))
        // After the move, the selection is the clicked day inside its own month, not a trailing
        // cell.
        assertTrue(vm.monthDatesLiveData.value!![1].single { it.isSelect }.isCurrentMonth)
    }

    @Test
    fun theMiddleMonthShowsTheHolidayWorkStatusOnItsFirstDisplay() {
        val vm = CalendarViewModel()
        // The date is given as strings, and the day is zero-padded.
        vm.setCurrentLunarByDay("2026", "10", "08")
        await { vm.monthDatesLiveData.value?.get(1)?.any { key(it) == "2026-10-08" } == true }
        val status = vm.monthDatesLiveData.value!![1].associate { key(it) to it.workStatus }
        // The status codes are compared just as the model sets them, with no second load needed.
        assertEquals(listOf(1, 1, 2, 0), listOf("2026-10-01", "2026-10-07", "2026-10-10", "2026-10-12").map { status[it] })
    }

    @Test
    fun theAlmanacTaskAndItsDoubleAddPoints() {
        val vm = CalendarViewModel()
        // The task is saved in TaskCenterCache first, so completeDayTask has a cached entry to
        // update in place.
        val task = TaskCenterData.PointDailyTask().apply { type = 6 }
        TaskCenterCache.save(TaskCenterData().apply { pointDailyTaskList = arrayListOf(task) })
        val before = PointInfoHelper.pointInfo.todayPoint
        var first: ReceiveGoldData? = null
        vm.completeDayTask(task) { first = it }
        await { first != null }
        assertEquals(30, first!!.receivePoint)
        assertEquals(first!!.point, PointInfoHelper.pointInfo.point)
        // The reward of 30 is added to today's points and to the total, which matches the reply's
        // point.
        assertEquals(before + 30, PointInfoHelper.pointInfo.todayPoint)
        assertEquals(1, TaskCenterCache.get()!!.pointDailyTaskList[0].completeNumber)

        var doubled: ReceiveGoldData? = null
        // The double request uses the secret from the first reply and adds another 30.
        vm.doublePoint(first!!.doublePointSecret) { doubled = it }
        await { doubled != null }
        assertEquals(first!!.point + 30, doubled!!.point)
    }
}
