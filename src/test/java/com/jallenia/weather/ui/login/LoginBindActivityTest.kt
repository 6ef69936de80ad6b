/*
 * Drives the phone-binding screen under Robolectric against a local BackendServer, covering number
 * checks, the send countdown, code checking and the agreement gate. Each test starts a fresh
 * server and points ApiConfig at it. It also registers the instance on the default EventBus, so
 * LoginEvents the screen posts land in logins, and @After undoes both. Server state is read back
 * through LoginRoutes.sentCode and the routes map, so assertions compare what the screen did with
 * what the server recorded.
 */
package com.jallenia.weather.ui.login

import androidx.core.widget.addTextChangedListener
import com.google.gson.JsonObject
import com.jallenia.base.data.net.ApiConfig
import com.jallenia.base.manager.LoginManager
import com.jallenia.server.BackendServer
import com.jallenia.server.LoginRoutes
import com.jallenia.weather.ui.calendar.await
import com.jallenia.weather.ui.login.activity.LoginBindActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import unnamed.LoginEvent
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoginBindActivityTest {
    private lateinit var server: BackendServer
    /**
     * Filled by onLogin as a list rather than a flag, so a duplicate post would show up as a
     * second element.
     */
    private val logins = mutableListOf<LoginEvent>()

    @Subscribe
    fun onLogin(e: LoginEvent) {
        logins.add(e)
    }

    @Before
    fun startServer() {
        server = BackendServer().start()
        ApiConfig.baseUrl = server.baseUrl
        // The default bus is process-wide, so the unregister in @After keeps this instance from
        // catching events posted by later tests.
        EventBus.getDefault().register(this)
    }

    @After
    fun stopServer() {
        EventBus.getDefault().unregister(this)
        server.stop()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun theCodeSentToThePhoneBindsItAndClosesTheScreen() {
        // The route is called directly with an empty body, which sets up the guest account before
        // any screen exists.
        server.routes.getValue("doSign")(JsonObject()) // the guest signs in: 20 points, day 1
        val activity = Robolectric.buildActivity(LoginBindActivity::class.java).setup().get()
        val b = activity.mDataBinding
        b.i.performClick()
        // An empty number and a ten-digit one get the same refusal before the eleven-digit number
        // is tried.
        assertEquals("请填写正确的手机号", toast())
        b.b.setText("1381234567")
        b.i.performClick()
        assertEquals("请填写正确的手机号", toast())

        b.b.setText("13812345678")
        b.i.performClick()
        // The send is answered off the main thread, hence await; "59s" then "58s" shows the
        // countdown ticking after the success toast.
        await { toast() == "发送验证码成功" }
        await { b.i.text.toString() == "59s" }
        await { b.i.text.toString() == "58s" }

        // The code is read from what the server recorded, so the test never hard-codes it.
        val code = LoginRoutes.sentCode(server, "13812345678")!!
        b.a.setText(code)
        b.e.performClick()
        b.f.performClick()
        // Submitting before the b.g click is refused with the agreement toast and leaves no user
        // logged in.
        assertEquals("请先同意以下协议", toast())
        assertNull(LoginManager.getUserInfo())
        b.g.performClick()
        b.f.performClick()
        await { activity.isFinishing }
        assertEquals("绑定手机号成功", toast())
        // Exactly one LoginEvent arrives, and its type is 1.
        assertEquals(listOf(1), logins.map { it.type })
        assertEquals("13812345678", LoginManager.getUserInfo()?.mobile)
        assertTrue(LoginManager.isBindMobile())
        // the account bound keeps the guest's points and sign-in days
        val me = JsonObject().apply { addProperty("userId", LoginManager.getUserInfo()!!.token) }
        // The bound user's token is passed as userId, so the lookup reads the account the bind
        // produced.
        val account = server.routes.getValue("getTaskCenter")(me) as Map<*, *>
        assertEquals(listOf(20, 1), listOf(account["point"], account["continuityDays"]))
    }

    @Test
    fun twoSendsAnsweredCountDownOnceASecond() {
        val b = Robolectric.buildActivity(LoginBindActivity::class.java).setup().get().mDataBinding
        val shown = mutableMapOf<String, Long>()
        // putIfAbsent keeps the first moment each label appeared, so a label shown again later
        // does not move its time.
        b.i.addTextChangedListener(afterTextChanged = { shown.putIfAbsent(it.toString(), System.currentTimeMillis()) })
        b.b.setText("13812345678")
        b.i.performClick()
        b.i.performClick()
        // Both clicks are answered (two toasts) but the count must not speed up: "58s" to "55s" is
        // three ticks, so at least 2500 ms of wall time must pass.
        await { ShadowToast.shownToastCount() == 2 && "55s" in shown }
        assertTrue(shown.getValue("55s") - shown.getValue("58s") >= 2500)
    }

    @Test
    fun aWrongCodeOrNoCodeSentIsRefused() {
        val activity = Robolectric.buildActivity(LoginBindActivity::class.java).setup().get()
        val b = activity.mDataBinding
        b.b.setText("13812345678")
        b.a.setText("1234")
        // Submitting before any code was sent is refused with the wrong-code toast.
        b.f.performClick()
        assertEquals("请输入正确的验证码", toast())

        b.i.performClick()
        await { toast() == "发送验证码成功" }
        val code = LoginRoutes.sentCode(server, "13812345678")!!
        // The guess is sure to differ from the real code: "1111" when the code is "0000",
        // otherwise "0000".
        b.a.setText(if (code == "0000") "1111" else "0000")
        b.f.performClick()
        // The stored code still equals the sent one, so the failed try did not clear or replace
        // it.
        await { toast() == "请输入正确的验证码" && LoginRoutes.sentCode(server, "13812345678") == code }
        // Runs 200 ms of queued main-thread work, so a late finish or login would show up before
        // the checks.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertFalse(activity.isFinishing)
        assertNull(LoginManager.getUserInfo())
        assertTrue(logins.isEmpty())
    }
}
