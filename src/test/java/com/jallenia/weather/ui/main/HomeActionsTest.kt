/*
 * Exercises the home screen's actions on a started MainActivity: locating, adding and deleting
 * cities, the sign entry, the share and VIP entries, the spoken forecast and the forty-day card.
 * Each test starts the app through HomeTestBase.start, then acts on the home fragment or its first
 * city page. It reads results back from bindings, view models, shadows and the server routes. Some
 * routes are swapped for wrappers that count or capture calls while still delegating, or that
 * throw, so a test can observe or break one request. Dialog text is read by walking the dialog's
 * decor view.
 */
package com.jallenia.weather.ui.main

import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.amap.api.location.AMapLocationClient
import com.jallenia.base.config.PointInfoHelper
import com.jallenia.base.util.Utils
import com.jallenia.server.ApiError
import com.jallenia.weather.ui.share.ShareActivity
import com.jallenia.weather.ui.weatherdetail.activity.FortyWeatherActivity
import com.szlkfn.zhkeweather.R
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import unnamed.AdCloseEvent
import unnamed.CityActionType
import unnamed.CityChangeEvent
import unnamed.CityManager
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeActionsTest : HomeTestBase() {
    /**
     * Collects the text of every TextView in the latest dialog, depth first, and throws if no
     * dialog was shown.
     */
    private fun dialogTexts() = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    private fun clickDialog(text: String) {
        // A depth-first search that returns the first TextView whose text equals text exactly; if
        // nothing matches, the !! below throws.
        fun find(v: View): View? = if (v is android.widget.TextView && v.text == text) v
        else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(ShadowDialog.getLatestDialog().window!!.decorView)!!.performClick()
    }

    @Test
    fun locatingPutsTheLocatedCityFirstAndFailuresSayWhy() {
        val app = RuntimeEnvironment.getApplication()
        val home = start().homeFragment()!!
        // refused permission: told to choose a city by hand
        home.mDataBinding.tvLocationStatus.performClick()
        // lastRequestedPermission holds the request the tap made; Robolectric does not answer it,
        // so the result is fed in by hand.
        shadowOf(home.requireActivity()).lastRequestedPermission.let { request ->
            home.childFragmentManager.fragments.size // the pages stay as they were
            // The request came from the fragment tagged "permission_helper", so its callback is
            // the one that must receive the answer.
            val asker = home.requireActivity().supportFragmentManager.findFragmentByTag("permission_helper")!!
            // -1 is PackageManager.PERMISSION_DENIED, given for both requested permissions.
            @Suppress("DEPRECATION")
            asker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1, -1))
        }
        waitFor { ShadowToast.getTextOfLatestToast() == "未开启定位权限，请手动选择城市" }

        // granted, but no fix: the failure prompt
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        home.mDataBinding.tvLocationStatus.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(dialogTexts().any { it.startsWith("定位失败") })
        ShadowDialog.getLatestDialog().dismiss()

        // a fix in 黄浦区: its page comes first and the prompt goes
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.2228; longitude = 121.4903 }
        // The fix goes to the shadow LocationManager. The shadow Geocoder answers every lookup
        // with 上海市/黄浦区 and is handed to AMapLocationClient.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        val geocoder = Geocoder(app)
        shadowOf(geocoder).setFromLocation(listOf(Address(Locale.CHINA).apply { locality = "上海市"; subLocality = "黄浦区" }))
        AMapLocationClient.geocoder = geocoder
        // The prompt is made visible again, so the GONE check at the end proves that the
        // successful locate hid it.
        home.mDataBinding.tvLocationStatus.visibility = View.VISIBLE
        home.mDataBinding.tvLocationStatus.performClick()
        waitFor { home.mDataBinding.tvCity.text.toString() == "黄浦区" }
        // 黄浦区 resolves to 310101, not Shanghai's 310100, and that area takes slot 0 of the list as
        // well as the stored location.
        assertEquals(310101, home.mViewModel.addressList[0].areaId)
        assertEquals(310101, CityManager.getLocationAddress().areaId)
        assertEquals(View.GONE, home.mDataBinding.tvLocationStatus.visibility)
    }

    @Test
    fun addedAndDeletedCitiesComeAndGoAsPages() {
        val home = start(shanghai).homeFragment()!!
        // Both cities are saved and the current id is moved to 440100 before ADD is posted, so the
        // refresh lands on Guangzhou with a second page and indicator dot.
        CityManager.saveCities(listOf(shanghai, guangzhou))
        CityManager.setCurrentAreaId(440100)
        EventBus.getDefault().post(CityChangeEvent(type = CityActionType.ADD))
        waitFor { home.mDataBinding.tvCity.text.toString() == "广州市" }
        assertEquals(2, home.mDataBinding.viewPager.adapter!!.itemCount)
        assertEquals(2, home.mDataBinding.llIndicator.childCount)

        // DELETE names the area to drop; the pager shrinks to one page and the title falls back to
        // the remaining city.
        EventBus.getDefault().post(CityChangeEvent(type = CityActionType.DELETE, areaId = 440100))
        waitFor { home.mDataBinding.viewPager.adapter!!.itemCount == 1 }
        waitFor { home.mDataBinding.tvCity.text.toString() == "上海市" }
        assertTrue(home.mViewModel.addressList.none { it.areaId == 440100 })
    }

    @Test
    fun theSignEntryDoublesTodaysPointsAndHides() {
        val activity = start(shanghai)
        val list = page(activity.homeFragment()!!, 0).mDataBinding.recyclerView
        // The tap waits until this key appears in the "mmkv" preferences, so it never comes before
        // that setup is done.
        waitFor { Utils.getApp().getSharedPreferences("mmkv", 0).contains("double_point_secret") }
        list.findViewById<View>(R.id.sign_btn)!!.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The dialog reports +20 coins while the stored total reaches 40, twice the 20 signed for
        // today.
        assertTrue(dialogTexts().any { it.contains("+20 金币") })
        assertEquals(40, PointInfoHelper.pointInfo.point)
        waitFor { list.findViewById<View>(R.id.sign_btn)!!.visibility == View.GONE }
    }

    @Test
    fun shareOpensTheSharePageAndTheVipEntryAnswersUnpaid() {
        val activity = start(shanghai)
        val home = activity.homeFragment()!!
        home.mDataBinding.shareButton.performClick()
        // peek waits without consuming; nextStartedActivity then takes the intent off the queue.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(ShareActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        home.mDataBinding.vipEntry.performClick()
        assertEquals("会员购买未完成", ShadowToast.getTextOfLatestToast())
        // Clearing the toast record makes the next assertion prove that AdCloseEvent shows the
        // message again, rather than finding the old toast.
        ShadowToast.reset()
        EventBus.getDefault().post(AdCloseEvent())
        assertEquals("会员购买未完成", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, home.mDataBinding.vipEntry.visibility)
    }

    @Test
    fun theBroadcastPlaysOverTheMusicAndASecondTapStopsIt() {
        val activity = start(shanghai)
        val weather = page(activity.homeFragment()!!, 0)
        // The clip's path under the app's external files dir; addMediaInfo gives that data source
        // a 60000 ms length so a MediaPlayer can prepare it.
        val path = Utils.getApp().getExternalFilesDir("/Download/")?.path + "/audio/weatherforecast.mp3"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(60000, 0))
        val players = mutableListOf<ShadowMediaPlayer>()
        // Records every MediaPlayer created, so the test can check later that each one was
        // released.
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
        var spoken = ""
        val tts = server.routes.getValue("ttsGenerate")
        // Wraps the route to keep the text sent for speech while still returning the real answer.
        server.routes["ttsGenerate"] = { spoken = it.get("text").asString; tts(it) }
        val list = weather.mDataBinding.recyclerView
        list.findViewById<View>(R.id.rl_rain_notice)!!.performClick()
        // The reader is built before the pool exists and reads the field again on each call.
        val pool = NewWeatherFragment_soundPool(weather)
        waitFor { pool() != null }
        assertTrue(spoken.startsWith("天气万年历，为您播报，今天天气"))
        assertTrue(spoken.contains("明天天气"))
        // Robolectric does not report loads on its own, so both sounds are marked loaded; the page
        // then plays the music resource and the speech clip together.
        shadowOf(pool()).notifyResourceLoaded(R.raw.weatherbeijingmusic, true)
        shadowOf(pool()).notifyPathLoaded(path, true)
        assertTrue(shadowOf(pool()).wasPathPlayed(path))
        assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.weatherbeijingmusic))
        // the player that only read the clip's length is let go
        assertEquals(listOf(ShadowMediaPlayer.State.END), players.map { it.state })
        val icon = list.findViewById<LottieAnimationView>(R.id.ivAudio)!!
        assertTrue(weather.mViewModel.isAudioPlaying.value!!)
        // Waits for the Lottie composition, so the stop checks below act on a loaded animation.
        waitFor { icon.composition != null }

        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS) // the tap debounce
        list.findViewById<View>(R.id.rl_rain_notice)!!.performClick()
        // The second tap stops playback: the animation halts, the flag clears and the icon rests
        // at its final frame, progress 1.
        assertFalse(icon.isAnimating)
        assertFalse(weather.mViewModel.isAudioPlaying.value!!)
        assertEquals(1f, icon.progress)
    }

    @Test
    fun aFailedBroadcastClosesItsDialogAndTheNextTapAsksAgain() {
        val list = page(start(shanghai).homeFragment()!!, 0).mDataBinding.recyclerView
        val tts = server.routes.getValue("ttsGenerate")
        var asked = 0
        // Every call is counted and throws ApiError.
        server.routes["ttsGenerate"] = { asked++; throw ApiError(1, "speech unavailable") }
        list.findViewById<View>(R.id.rl_rain_notice)!!.performClick()
        // The progress dialog is up right after the tap, before the server has answered.
        assertTrue(dialogTexts().contains("播报生成中"))
        // After the single failed call the dialog is closed, so nothing is left blocking the
        // screen.
        waitFor { asked == 1 && !ShadowDialog.getLatestDialog().isShowing }

        // Puts the real route back behind the counter, so the second tap's request counts as call
        // two.
        server.routes["ttsGenerate"] = { asked++; tts(it) }
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS) // the tap debounce
        list.findViewById<View>(R.id.rl_rain_notice)!!.performClick()
        waitFor { asked == 2 }
    }

    @Test
    fun theFortyDayCardAsksForTheVideoOnceADay() {
        val activity = start(shanghai)
        val list = page(activity.homeFragment()!!, 0).mDataBinding.recyclerView
        // Position 4 is scrolled into view so its holder gets bound; its text is either a
        // rainy-day count or the no-rain label.
        list.scrollToPosition(4)
        waitFor { list.findViewHolderForAdapterPosition(4) != null }
        assertTrue(texts(list.findViewHolderForAdapterPosition(4)!!.itemView).any { it.endsWith("天降雨") || it == "无雨雪天" })
        list.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        // The first tap offers the full video; its "观看视频" button opens FortyWeatherActivity for
        // the page's city.
        assertTrue(dialogTexts().any { it.startsWith("观看完整视频") })
        clickDialog("观看视频")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(FortyWeatherActivity::class.java.name, started.component!!.className)
        assertEquals("上海市", started.getStringExtra("city"))

        // Reset clears the dialog record, so null below means the second tap showed no dialog and
        // went straight to the forty-day page.
        ShadowDialog.reset()
        list.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        assertEquals(null, ShadowDialog.getLatestDialog())
        assertEquals(FortyWeatherActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** The page's sound pool, made when the broadcast starts. */
    @Suppress("FunctionName")
    private fun NewWeatherFragment_soundPool(page: Any): () -> android.media.SoundPool? {
        // getDeclaredField looks only at the page's own class, not its superclasses; the returned
        // lambda reads the field on each call because the pool is assigned later.
        val field = page.javaClass.getDeclaredField("soundPool").apply { isAccessible = true }
        return { field.get(page) as android.media.SoundPool? }
    }
}
