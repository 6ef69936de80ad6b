/*
 * Opens the task tab of the home screen against an in-process backend and checks points, the
 * sign-in streak, newbie and daily tasks, and where each task's tap leads. Server state is set up
 * before the tab opens by calling route handlers directly through call, so the tab loads what the
 * test prepared. openTaskTab marks today's sign-in as done and waits until five daily rows and the
 * point total are shown; every test starts from it. The teardown destroys the activity, clears the
 * cached tasks and stops the server, so no state reaches the next test.
 */
package com.jallenia.weather.ui.earn

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jallenia.base.config.PointInfoHelper
import com.jallenia.base.data.bean.LoginInfoBean
import com.jallenia.base.data.bean.PointInfoBean
import com.jallenia.base.data.bean.TaskCenterData
import com.jallenia.base.data.net.ApiConfig
import com.jallenia.base.manager.LoginManager
import com.jallenia.server.BackendServer
import com.jallenia.server.LoginRoutes
import com.jallenia.weather.ui.calendar.activity.NewLunarActivity
import com.jallenia.weather.ui.calendar.await
import com.jallenia.weather.ui.earn.activity.TaskCenterFragment
import com.jallenia.weather.ui.earn.activity.WelfareActivity
import com.jallenia.weather.ui.login.activity.LoginBindActivity
import com.jallenia.weather.ui.main.MainActivity
import com.jallenia.weather.ui.other.activity.AboutActivity
import com.jallenia.weather.ui.tool.activity.NewFeedBackActivity
import com.jallenia.weather.ui.web.WebViewActivity
import com.jallenia.weather.ui.weather.fragment.WeatherLineFragment
import com.szlkfn.zhkeweather.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import unnamed.TaskCenterCache

@RunWith(RobolectricTestRunner::class)
class TaskCenterFragmentTest {
    private lateinit var server: BackendServer
    /**
     * Held so the teardown can destroy the activity; it stays null when no test opened the tab.
     */
    private var main: ActivityController<MainActivity>? = null

    @Before
    fun startServer() {
        server = BackendServer().start()
        ApiConfig.baseUrl = server.baseUrl
        // Starts every test with empty point info.
        PointInfoHelper.pointInfo = PointInfoBean()
    }

    @After
    fun stopServer() {
        // a task centre left alive, or its tasks kept, would reach the tests after this one
        main?.pause()?.stop()?.destroy()
        TaskCenterCache.save(TaskCenterData())
        server.stop()
    }

    /**
     * Builds a JSON body from the pairs and runs the route's handler directly; getValue throws if
     * no such route exists.
     */
    private fun call(route: String, vararg params: Pair<String, String>) =
        server.routes.getValue(route)(JsonObject().apply { params.forEach { addProperty(it.first, it.second) } })

    private fun openTaskTab(): Pair<MainActivity, TaskCenterFragment> {
        // the home tab signs in on start unless today's sign-in is done; these tests count from none
        com.jallenia.base.util.MMKVUtil.save("ordinary_sign_in_time", System.currentTimeMillis())
        // The controller is kept in main so the teardown can pause, stop and destroy it.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().also { main = it }.get()
        activity.showTab(MainActivity.TAB_TASK)
        val page = activity.supportFragmentManager.fragments.filterIsInstance<TaskCenterFragment>().single()
        // Waits for five daily rows and a point total, so callers can index rows and read points
        // at once.
        await { rows(page, R.id.layoutDailyTask).size == 5 && page.mDataBinding.tvPoint.text.isNotEmpty() }
        return activity to page
    }

    private fun rows(page: TaskCenterFragment, section: Int): List<View> {
        // Looks up the section first and then its own my_recyclerview, since each section holds a
        // list with the same id.
        val list = page.mDataBinding.root.findViewById<View>(section).findViewById<RecyclerView>(R.id.my_recyclerview)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun tapInDialog(dialog: Dialog, label: String) {
        // Depth-first search for a TextView with exactly this text; the !! below fails the test if
        // the dialog has none.
        fun find(v: View): View? = if (v is TextView && v.text == label) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(dialog.window!!.decorView)!!.performClick()
    }

    @Test
    fun showsPointsStreakAndTasksAndAClaimDoubles() {
        // Signing in on the server first makes the tab open with 20 points and a one-day streak.
        call("doSign")
        val (_, page) = openTaskTab()
        val b = page.mDataBinding
        assertEquals("点击登录", b.tvNickname.text.toString())
        assertEquals("去绑定", b.tvBindState.text.toString())
        assertEquals("20", b.tvTodayPoint.text.toString())
        assertEquals("20", b.tvPoint.text.toString())
        assertEquals("≈ 0.00元", b.tvMoney.text.toString())
        assertEquals("已连续签到1天", b.tvContinuityDays.text.toString())
        assertEquals("已签", b.tabDay1.text.toString())
        assertTrue(b.tabDay1.isSelected)
        assertEquals("第2天", b.tabDay2.text.toString())
        assertEquals(listOf("绑定手机号", "绑定微信"), rows(page, R.id.layoutNewbieTask).map { text(it, R.id.tv_task_name) })

        val video = rows(page, R.id.layoutDailyTask)[0]
        assertEquals("观看视频领金币(0/5)", text(video, R.id.tv_task_name))
        // Claiming the video task adds 50, from 20 to 70, and moves the counter from 0/5 to 1/5.
        video.findViewById<View>(R.id.tv_task_action).performClick()
        await { b.tvPoint.text.toString() == "70" }
        assertEquals("70", b.tvTodayPoint.text.toString())
        await { text(rows(page, R.id.layoutDailyTask)[0], R.id.tv_task_name) == "观看视频领金币(1/5)" }
        val reward = ShadowDialog.getLatestDialog()
        assertTrue(reward.isShowing)

        // Doubling adds another 50, from 70 to 120, closes the reward dialog and opens a new one.
        tapInDialog(reward, "翻倍领取")
        await { b.tvPoint.text.toString() == "120" }
        assertTrue(!reward.isShowing)
        val doubled = ShadowDialog.getLatestDialog()
        assertTrue(doubled !== reward && doubled.isShowing)
        // closing without doubling offers the membership, which can't be paid here
        tapInDialog(doubled, "关闭")
        assertTrue(!doubled.isShowing)
        ShadowLooper.idleMainLooper()
        val vip = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("开通会员", shadowOf(vip).title.toString())
        // Pressing the positive button of the membership dialog fails the payment, so the user is
        // still not a member.
        vip.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("未完成支付", ShadowToast.getTextOfLatestToast())
        assertTrue(!LoginManager.isMember())
    }

    @Test
    fun tapsOpenTheirScreens() {
        // Claiming task type 2 beforehand makes the welfare row open as 1/1.
        call("receiveDailyTaskPoint", "dailyType" to "2")
        val (activity, page) = openTaskTab()
        val b = page.mDataBinding
        val shadow = shadowOf(activity)
        // Each call takes the next started activity, so every tap below has to start exactly one
        // activity.
        fun opened() = shadow.nextStartedActivity.component!!.className

        val welfare = rows(page, R.id.layoutDailyTask)[1]
        assertEquals("逛逛福利中心(1/1)", text(welfare, R.id.tv_task_name))
        welfare.findViewById<View>(R.id.tv_task_action).performClick()
        assertEquals(WelfareActivity::class.java.name, opened())
        rows(page, R.id.layoutNewbieTask)[0].findViewById<View>(R.id.tv_task_action).performClick()
        assertEquals(LoginBindActivity::class.java.name, opened())
        b.ivSetting.performClick()
        assertEquals(AboutActivity::class.java.name, opened())
        b.llFeedback.performClick()
        assertEquals(NewFeedBackActivity::class.java.name, opened())
        b.tvServerProtocol.performClick()
        assertEquals(WebViewActivity::class.java.name, opened())
        b.tvPrivacyProtocol.performClick()
        assertEquals(WebViewActivity::class.java.name, opened())
    }

    @Test
    fun theWeatherChangeTaskOpensTheFifteenDayPageWithItsTipAndScrollingPaysIt() {
        var claims = 0
        val claim = server.routes.getValue("receiveDailyTaskPoint")
        // Wraps the claim route to count how often the app calls it while still returning the real
        // response.
        server.routes["receiveDailyTaskPoint"] = { claims++; claim(it) }
        val (activity, page) = openTaskTab()
        val task = rows(page, R.id.layoutDailyTask)[2]
        assertEquals("查看天气变化(0/1)", text(task, R.id.tv_task_name))
        task.findViewById<View>(R.id.tv_task_action).performClick()
        // The task switches the home screen to the line tab instead of starting an activity.
        assertEquals(MainActivity.TAB_LINE, activity.currentTab)
        // The tip dialog is closed by tapping its message text, newline included.
        tapInDialog(ShadowDialog.getLatestDialog(), "上滑查看“天气变化”\n即可获得金币")
        val scroll = activity.supportFragmentManager.fragments.filterIsInstance<WeatherLineFragment>().single().mDataBinding.scrollView
        await { scroll.height > 0 }
        // A scroll of 40 pixels is expected to claim the reward exactly once.
        scroll.scrollTo(0, 40)
        await { claims == 1 }
    }

    @Test
    fun aTaskPaidOnItsPageShowsDone() {
        val (activity, page) = openTaskTab()
        // The fifth daily task opens the almanac, which is built from the intent it started.
        rows(page, R.id.layoutDailyTask)[4].findViewById<View>(R.id.tv_task_action).performClick()
        val almanac = Robolectric.buildActivity(NewLunarActivity::class.java, shadowOf(activity).nextStartedActivity).setup().visible().get()
        almanac.mDataBinding.scrollView.scrollTo(0, 20)
        // Scrolling the almanac pays the task, and the task tab, still alive, updates to 1/1 and a
        // done label.
        await { text(rows(page, R.id.layoutDailyTask)[4], R.id.tv_task_name) == "查看今日黄历(1/1)" }
        assertEquals("已完成", text(rows(page, R.id.layoutDailyTask)[4], R.id.tv_task_action))
    }

    @Test
    fun aBoundPhoneIsMaskedAndItsNewbieRewardClaimedOnce() {
        call("sendMobileCode", "mobile" to "13812345678")
        // LoginRoutes.sentCode reads the code the server sent to this number, so the login goes
        // through without a real message.
        val user = call("doMobileLogin", "mobile" to "13812345678", "verifyCode" to LoginRoutes.sentCode(server, "13812345678")!!)
        // A Gson round trip turns the route's response into a LoginInfoBean.
        LoginManager.setLoginInfo(Gson().run { fromJson(toJson(user), LoginInfoBean::class.java) })
        val (_, page) = openTaskTab()
        val b = page.mDataBinding
        // The nickname shows the first three and last four digits with asterisks in between.
        assertEquals("138***5678", b.tvNickname.text.toString())
        assertEquals("去绑定", b.tvBindState.text.toString())
        assertEquals("0", b.tvPoint.text.toString())

        val phone = rows(page, R.id.layoutNewbieTask)[0]
        assertEquals("领取", text(phone, R.id.tv_task_action))
        phone.findViewById<View>(R.id.tv_task_action).performClick()
        // Claiming the phone task adds 200, and its row then leaves the newbie list.
        await { b.tvPoint.text.toString() == "200" }
        // claimed: only the WeChat task is left
        await { rows(page, R.id.layoutNewbieTask).map { text(it, R.id.tv_task_name) } == listOf("绑定微信") }
    }
}
