/*
 * Drives the almanac pages through Robolectric against BackendServer. Days are opened by an "id"
 * extra built by LunarUtil.idOf, or today when there is none. The first test walks the day page:
 * its date texts, the prev, next and today buttons, the date picker dialog in solar and lunar
 * modes, and the extra info panel. The compass test registers fake accelerometer and magnetometer
 * sensors before the page opens, then checks each god's direction against lunar-java and that a
 * sensor change rotates the dial. The hour taboo test checks that the details page gets today's
 * date and marks the period the clock is in now. The last test starts from MainActivity's almanac
 * task on a tall screen, scrolls to earn the reward, doubles it, and checks the points.
 */
package com.jallenia.weather.ui.calendar

import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.TextView
import com.jallenia.base.data.bean.TimeAvoidData
import com.jallenia.base.data.bean.TaskCenterData
import com.jallenia.base.data.net.ApiConfig
import com.jallenia.server.BackendServer
import com.jallenia.weather.ui.calendar.activity.NewCompassActivity
import com.jallenia.weather.ui.calendar.activity.NewLunarActivity
import com.jallenia.weather.ui.calendar.activity.TimeAvoidDetailsActivity
import com.jallenia.weather.ui.calendar.adapter.NewLunarFierceAdapter
import com.jallenia.weather.ui.calendar.adapter.TimeAvoidDetailsAdapter
import com.jallenia.weather.ui.main.MainActivity
import com.szlkfn.zhkeweather.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import unnamed.DateUtil
import unnamed.LunarUtil
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class NewLunarActivityTest {
    private val server = BackendServer().start().also { ApiConfig.baseUrl = it.baseUrl }

    @After
    fun stop() = server.stop()

    /**
     * Opening makes the window visible so clicks and scrolls work on laid-out views.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(NewLunarActivity::class.java, intent).setup().visible().get()

    private fun dayIntent(y: Int, m: Int, d: Int) =
        Intent(RuntimeEnvironment.getApplication(), NewLunarActivity::class.java).putExtra("id", LunarUtil.idOf(y, m, d))

    @Test
    fun theAlmanacShowsTheDayAndMovesBetweenDays() {
        val activity = open(dayIntent(2026, 12, 16))
        val b = activity.mDataBinding
        assertEquals("2026年12月16日", b.tvDate.text.toString())
        assertEquals("冬月初八", b.tvLunarDate.text.toString())
        // The middle of this text (the day's stem-branch) is not fixed here, so only its start and
        // end are checked.
        assertTrue(b.tvGanZhi.text.toString(), b.tvGanZhi.text.startsWith("丙午年 庚子月 ") && b.tvGanZhi.text.endsWith("[属马] 周三 第51周"))
        assertTrue(b.layoutYi.childCount > 0 && b.layoutJi.childCount > 0)
        assertTrue(b.tvChongSha.text.startsWith("冲") && b.tvChongSha.text.contains(" 煞"))
        // Each of the four gods' directions is a two-character text.
        assertTrue(listOf(b.tvXiShen, b.tvFuShen, b.tvCaiShen, b.tvYangGui).all { it.text.length == 2 })
        // The hour taboo list has all twelve periods.
        assertEquals(12, b.rvTimeAvoid.adapter!!.itemCount)

        b.ivNextDay.performClick()
        assertEquals("2026年12月17日", b.tvDate.text.toString())
        b.ivPrevDay.performClick()
        b.ivPrevDay.performClick()
        // One step forward and then two steps back lands on the 15th.
        assertEquals("2026年12月15日", b.tvDate.text.toString())
        b.tvToday.performClick()
        val now = Calendar.getInstance()
        assertEquals("${now.get(Calendar.YEAR)}年${now.get(Calendar.MONTH) + 1}月${now.get(Calendar.DAY_OF_MONTH)}日", b.tvDate.text.toString())

        // pick opens the date dialog, switches it to solar or lunar mode, sets each wheel by
        // position (-1 leaves that wheel alone), and confirms.
        fun pick(lunar: Boolean, vararg values: Int) {
            b.tvDate.performClick()
            val picker = ShadowDialog.getLatestDialog()
            val wheels = picker.findViewById<android.widget.LinearLayout>(R.id.timepicker)
            picker.findViewById<TextView>(if (lunar) R.id.tv_nongli else R.id.tv_yangli).performClick()
            // Wheel values are set directly, with no scroll gesture.
            values.forEachIndexed { i, v -> if (v >= 0) (wheels.getChildAt(i) as android.widget.NumberPicker).value = v }
            picker.findViewById<TextView>(R.id.tv_confirm).performClick()
        }
        pick(false, 2027, 2, 6)
        assertEquals("2027年2月6日", b.tvDate.text.toString())
        // The solar date 2027-02-06 is the first day of the lunar year.
        assertEquals("正月初一", b.tvLunarDate.text.toString())
        // lunar mode: the wheels show the lunar date of now (the picker opens on now); day 1 of that month
        val lunarNow = com.nlf.calendar.Lunar.fromDate(java.util.Date())
        pick(true, -1, -1, 1)
        // The expected date is the solar day of day 1 of the lunar month the picker opened on.
        val first = com.nlf.calendar.Lunar.fromYmd(lunarNow.year, lunarNow.month, 1).solar
        assertEquals("${first.year}年${first.month}月${first.day}日", b.tvDate.text.toString())

        b.tvShowMore.performClick()
        assertEquals(View.VISIBLE, b.layoutMoreInfo.visibility)
        // Every lucky item has exactly two space-separated parts.
        assertTrue((b.rvLucky.adapter as NewLunarFierceAdapter).data.all { it.split(" ").size == 2 })
    }

    @Test
    fun theCompassShowsEachGodsDirectionAndTurnsWithTheDevice() {
        // Sensors are added before the pages open, so the compass page finds them when it
        // registers its listeners.
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        val magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)
        sensors.addSensor(accelerometer)
        sensors.addSensor(magnetometer)
        val lunarPage = open(dayIntent(2026, 12, 16))
        lunarPage.mDataBinding.layoutCompass.performClick()
        val started = shadowOf(lunarPage).nextStartedActivity
        // The compass page is started with the same day id as the almanac page.
        assertEquals(LunarUtil.idOf(2026, 12, 16), started.extras!!.getInt("id"))

        val compass = Robolectric.buildActivity(NewCompassActivity::class.java, started).setup().visible().get()
        val b = compass.mDataBinding
        val day = com.nlf.calendar.Solar.fromYmd(2026, 12, 16).lunar
        // The God of Wealth's direction shows first; each button switches the text to another god.
        assertEquals("财神方位：${day.dayPositionCaiDesc}", b.tvDirection.text.toString())
        b.rtvXicai.performClick()
        assertEquals("喜神方位：${day.dayPositionXiDesc}", b.tvDirection.text.toString())
        b.rtvYingui.performClick()
        assertEquals("阴贵神方位：${day.dayPositionYinGuiDesc}", b.tvDirection.text.toString())

        // Both readings are sent, since a heading needs gravity and the magnetic field together;
        // this gravity reading is along z, as for a phone lying flat.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, 9.8f)).build())
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, floatArrayOf(30f, 0f, -40f)).build())
        // The new heading shows as a RotateAnimation on the dial.
        await { b.ivCompass.animation is RotateAnimation }
        // The small wealth label moves off its place along with the heading.
        assertTrue(b.tvCaiMini.translationX != 0f || b.tvCaiMini.translationY != 0f)
    }

    @Test
    fun theHourTaboosOfTodayMarkTheCurrentPeriod() {
        // With no id extra, the page opens on today.
        val lunarPage = open(Intent(RuntimeEnvironment.getApplication(), NewLunarActivity::class.java))
        lunarPage.mDataBinding.layoutTimeAvoid.performClick()
        val started = shadowOf(lunarPage).nextStartedActivity
        assertEquals(DateUtil.getCurrentDate(), started.getStringExtra("ymd"))
        // The details page is only set up, not made visible; its list is read straight from the
        // adapter.
        val details = Robolectric.buildActivity(TimeAvoidDetailsActivity::class.java, started).setup().get()
        val list: List<TimeAvoidData> = (details.mDataBinding.recyclerView.adapter as TimeAvoidDetailsAdapter).data
        assertEquals(12, list.size)
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Exactly one period is current, and it matches TimeAvoidUtil's formula: hour 14 gives 7.
        assertEquals(listOf((hour + 1) / 2 % 12), list.indices.filter { list[it].isCurrent })
    }

    @Test
    // a common tall screen: the page outgrows it only with its feed ad, and the first slide pays
    @Config(qualifiers = "w360dp-h800dp-xhdpi")
    fun readingTheAlmanacFromItsTaskPaysAndDoubles() {
        // The task is type 6, with one completion in total.
        val task = TaskCenterData.PointDailyTask().apply { type = 6; total = 1 }
        // the home tab signs in on start unless today's sign-in is done; this test counts from none
        com.jallenia.base.util.MMKVUtil.save("ordinary_sign_in_time", System.currentTimeMillis())
        // openAlmanacTask opens the almanac page through a started intent, which the test then
        // builds itself.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.openAlmanacTask(task)
        val activity = open(shadowOf(main).nextStartedActivity)
        val now = Calendar.getInstance()
        assertEquals("${now.get(Calendar.YEAR)}年${now.get(Calendar.MONTH) + 1}月${now.get(Calendar.DAY_OF_MONTH)}日", activity.mDataBinding.tvDate.text.toString())
        // The dialog that is showing when the page opens is dismissed first, so the next dialog
        // found is the reward.
        ShadowDialog.getLatestDialog().dismiss()
        // Scrolling by just 20 px counts as the first slide, which pays on this screen size.
        activity.mDataBinding.scrollView.scrollTo(0, 20)
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val gold = ShadowDialog.getLatestDialog()
        val firstPoint = activity.mViewModel.receiveGoldData.value!!.point
        // The reward dialog shows the task name and the +30 on two lines of one text.
        assertTrue(findText(gold.window!!.decorView, "查看今日黄历\n恭喜获得 +30 金币") != null)
        findText(gold.window!!.decorView, "翻倍领取")!!.performClick()
        // The wait is for a new dialog, not the gold one, to be showing.
        await { ShadowDialog.getLatestDialog() !== gold && ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(!gold.isShowing)
        assertEquals(firstPoint + 30, activity.mViewModel.receiveGoldData.value!!.point)
        // The dialog after doubling has no double button.
        assertEquals(null, findText(ShadowDialog.getLatestDialog().window!!.decorView, "翻倍领取"))
    }
}
