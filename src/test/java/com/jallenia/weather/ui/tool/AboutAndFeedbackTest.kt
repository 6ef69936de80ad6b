/*
 * Covers the About screen and the feedback form against a local BackendServer. The About test
 * reads the version and channel labels, then follows each entry to the activity or clipboard
 * result it produces. The feedback test fills the form step by step: it chooses a type from a
 * popup, adds a tag to the description, picks an image that gets uploaded, then submits. It ends
 * by comparing FeedbackRoutes.feedbacks with a single record that holds every field. Server calls
 * finish off the main thread, so their results are awaited.
 */
package com.jallenia.weather.ui.tool

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallenia.base.data.net.ApiConfig
import com.jallenia.server.BackendServer
import com.jallenia.server.FeedbackRoutes
import com.jallenia.weather.ui.calendar.await
import com.jallenia.weather.ui.other.activity.AboutActivity
import com.jallenia.weather.ui.tool.activity.AboutFragment
import com.jallenia.weather.ui.tool.activity.NewFeedBackActivity
import com.jallenia.weather.ui.web.WebViewActivity
import com.szlkfn.zhkeweather.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AboutAndFeedbackTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer().start()
        // Set for each test, so both screens send their requests to this server.
        ApiConfig.baseUrl = server.baseUrl
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun aboutShowsVersionAndChannelAndOpensItsPages() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // The fragment hosted in R.id.container holds the bindings the assertions read.
        val about = activity.supportFragmentManager.findFragmentById(R.id.container) as AboutFragment
        val b = about.mDataBinding
        assertEquals("版本号1.0.0", b.versionText.text.toString())
        assertEquals("V1.0.0", b.versionLabel.text.toString())
        assertEquals("渠道号：official-0", b.channelText.text.toString())

        val shadow = shadowOf(activity)
        b.privacyPolicy.performClick()
        // The privacy entry opens WebViewActivity with the policy page as its url extra.
        shadow.nextStartedActivity.let {
            assertEquals(WebViewActivity::class.java.name, it.component?.className)
            assertTrue(it.getStringExtra("url")!!.endsWith("policy.html?id=YOUR_APP_ID"))
        }
        b.userAgreement.performClick()
        // nextStartedActivity removes each intent it returns, so each entry's check sees only its
        // own launch.
        assertTrue(shadow.nextStartedActivity.getStringExtra("url")!!.contains("server.html"))
        b.feedback.performClick()
        assertEquals(NewFeedBackActivity::class.java.name, shadow.nextStartedActivity.component?.className)

        // Contact copies 123456789 to the clipboard and confirms with a toast.
        b.contactUs.performClick()
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(View.VISIBLE, b.validUserEntry.visibility)
        b.back.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun feedbackWithATypeTagAndImageReachesTheServer() {
        // Granted before the screen starts, so no permission request comes between submit and the
        // image pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(NewFeedBackActivity::class.java).setup().visible().get()
        val b = activity.mDataBinding
        // The submit control starts with the upload icon, matching the no-image state.
        assertEquals(R.drawable.icon_upload_img, shadowOf(b.btnSubmit.drawable).createdFromResId)
        // The type list must load from the server before the popup can show it.
        await { activity.mViewModel.suggestionList.value != null }

        b.tvSuggestion.performClick()
        ShadowLooper.idleMainLooper()
        // The popup's list is measured and laid out by hand at 1000 by 2000, because a
        // RecyclerView creates no children until it has a size.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!
        val list = popup.contentView.findViewById<RecyclerView>(R.id.recycle_question)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        // Child 1 is the second type; picking it closes the popup and shows the description tags.
        assertEquals("定位错误", (list.getChildAt(1) as TextView).text.toString())
        list.getChildAt(1).performClick()
        assertTrue(!popup.isShowing)
        assertEquals(View.VISIBLE, b.layoutDescTags.visibility)

        b.etDesc.setText("首页")
        // The counter shows length over 200: "首页" is 2 characters, and the tag appends "无法定位" to
        // make 6.
        assertEquals("2/200", b.tvCount.text.toString())
        b.flowTagLayout.getChildAt(1).performClick()
        assertEquals("首页无法定位", b.etDesc.text.toString())
        assertEquals("6/200", b.tvCount.text.toString())
        b.etPhone.setText("13800000000")

        // no image yet: the tap asks for the upload settings, which open the image pick
        b.btnSubmit.performClick()
        await { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // a picked image whose file can't be found is not uploaded
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://no.provider/images/1")))
        assertEquals("无法获取图片", ShadowToast.getTextOfLatestToast())
        // A real file with three known bytes; reading the returned URL gives the same bytes back,
        // so the upload stored what was picked.
        val image = File.createTempFile("picked", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        await { !activity.mViewModel.imageUrl.value.isNullOrEmpty() }
        val url = activity.mViewModel.imageUrl.value!!
        assertTrue(URL(url).readBytes().contentEquals(byteArrayOf(1, 2, 3)))

        b.etDesc.setText("")
        // An empty description is refused even with the type, phone and image set.
        b.btnSubmit.performClick()
        await { ShadowToast.getTextOfLatestToast() == "请描述您的问题" }
        b.etDesc.setText("首页无法定位")
        b.btnSubmit.performClick()
        await { activity.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // Exactly one record, holding the tag-edited text and the uploaded image's URL.
        assertEquals(
            listOf(mapOf("type" to "定位错误", "desc" to "首页无法定位", "phone" to "13800000000", "imageUrl" to url)),
            FeedbackRoutes.feedbacks(server)
        )
    }
}
