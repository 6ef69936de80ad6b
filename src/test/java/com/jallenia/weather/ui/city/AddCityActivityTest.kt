/*
 * Drives the add-city flow with the home test base: searching, adding a hot city once, drilling
 * down province then city then district with location off, a located fix becoming the current
 * city, and picking regions with no districts or municipalities. Each tap idles the main looper so
 * the posted work finishes before CityManager's saved state is checked. Several tests then build
 * the next activity from the intent the previous one started, so navigation is checked by
 * following the real intents.
 */
package com.jallenia.weather.ui.city

import android.Manifest
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocationClient
import com.jallenia.base.data.model.Place
import com.jallenia.weather.ui.city.activity.AddCityActivity
import com.jallenia.weather.ui.city.activity.SecondaryCityActivity
import com.jallenia.weather.ui.main.HomeTestBase
import com.jallenia.weather.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import unnamed.CityManager
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AddCityActivityTest : HomeTestBase() {
    /**
     * Reads only attached children and casts each to TextView, so a list whose items are not bare
     * TextViews fails here.
     */
    private fun names(rv: RecyclerView) = (0 until rv.childCount).map { (rv.getChildAt(it) as TextView).text.toString() }

    /**
     * Clicks the first child whose text equals name (first throws if none does), then idles the
     * main looper so work posted by the click runs before the caller asserts.
     */
    private fun tap(rv: RecyclerView, name: String) {
        (0 until rv.childCount).map { rv.getChildAt(it) as TextView }.first { it.text == name }.performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun searchingHidesTheGridsAndAHotCityIsAddedOnce() {
        val activity = Robolectric.buildActivity(AddCityActivity::class.java).setup().visible().get()
        ShadowLooper.idleMainLooper()
        val b = activity.mDataBinding
        // containsAll checks only that these names are present, not their order or that nothing
        // else is there.
        assertTrue(names(b.e).containsAll(listOf("北京市", "上海市", "杭州市")))
        assertTrue(names(b.f).containsAll(listOf("北京市", "浙江省", "香港")))

        // With a query set, e and f must be GONE and g VISIBLE, listing only the matching city.
        b.a.setText("杭州")
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, b.e.visibility)
        assertEquals(View.GONE, b.f.visibility)
        assertEquals(View.VISIBLE, b.g.visibility)
        assertEquals(listOf("杭州市"), names(b.g))
        // Clearing the query must bring e back and hide g again.
        b.a.setText("")
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, b.e.visibility)
        assertEquals(View.GONE, b.g.visibility)

        // Adding a city starts MainActivity, finishes this screen, makes the area current and
        // caches it as the only city.
        tap(b.e, "上海市")
        val toMain = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        assertTrue(activity.isFinishing)
        assertEquals(310100, CityManager.getCurrentAreaId())
        assertEquals(listOf("上海市"), CityManager.getCachedCities().map { it.areaName })
        // Builds the home screen from the intent the add screen started and waits until its city
        // label reads the added city.
        val home = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().visible().get().homeFragment()!!
        waitFor { home.mDataBinding.tvCity.text.toString() == "上海市" }

        val again = Robolectric.buildActivity(AddCityActivity::class.java).setup().visible().get()
        ShadowLooper.idleMainLooper()
        // A second add of the same city shows the duplicate toast and leaves the cache at one
        // city.
        tap(again.mDataBinding.e, "上海市")
        assertEquals("无法重复添加", ShadowToast.getTextOfLatestToast())
        assertEquals(1, CityManager.getCachedCities().size)
    }

    @Test
    fun withLocationOffAProvinceOpensItsCitiesAndACityItsAreas() {
        // Location is switched off before the activity is built, because the dialog checked below
        // must appear when the screen starts.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        val activity = Robolectric.buildActivity(AddCityActivity::class.java).setup().visible().get()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        // With location off, c is expected VISIBLE and h GONE, compared as one pair.
        assertEquals(View.VISIBLE to View.GONE, activity.mDataBinding.c.visibility to activity.mDataBinding.h.visibility)
        tap(activity.mDataBinding.f, "浙江省")
        val toCities = shadowOf(activity).nextStartedActivity
        assertEquals(SecondaryCityActivity::class.java.name, toCities.component!!.className)

        val cities = Robolectric.buildActivity(SecondaryCityActivity::class.java, toCities).setup().visible().get()
        ShadowLooper.idleMainLooper()
        assertEquals("浙江省", cities.mDataBinding.currentCityTv.text.toString())
        assertEquals(listOf("杭州市", "宁波市", "温州市"), names(cities.mDataBinding.hotCityRv))
        // The city page starts another instance of the same activity, carrying the tapped city as
        // the "place" extra.
        tap(cities.mDataBinding.hotCityRv, "杭州市")
        val toAreas = shadowOf(cities).nextStartedActivity
        assertEquals("杭州市", toAreas.getParcelableExtra<Place>("place")!!.name)

        val areas = Robolectric.buildActivity(SecondaryCityActivity::class.java, toAreas).setup().visible().get()
        ShadowLooper.idleMainLooper()
        tap(areas.mDataBinding.hotCityRv, "西湖区")
        // Runs work posted up to 300 ms ahead, so the delayed start of MainActivity has happened
        // before it is checked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(areas).nextStartedActivity.component!!.className)
        // Picking a district must finish both pages of the drill-down, not just the last one.
        assertTrue(areas.isFinishing && cities.isFinishing)
        assertEquals(listOf(330106), CityManager.getCachedCities().map { it.areaId })
    }

    @Test
    fun locatingWithoutAFixAsksToTurnLocationOnAndAFixBecomesTheLocatedCity() {
        val app = RuntimeEnvironment.getApplication()
        // Permissions are granted so that tapping b goes on to ask for a fix instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = Robolectric.buildActivity(AddCityActivity::class.java).setup().visible().get()
        ShadowLooper.idleMainLooper()
        activity.mDataBinding.b.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        // With no known location the dialog appears and the located address keeps area id 0.
        assertEquals(0, CityManager.getLocationAddress().areaId)

        val fix = Location(LocationManager.GPS_PROVIDER).apply { longitude = 120.14; latitude = 30.27 }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        // Puts in a geocoder whose reverse lookup returns this locality and district; the finally
        // block clears it so later tests never see it.
        AMapLocationClient.geocoder = Geocoder(app).also {
            shadowOf(it).setFromLocation(listOf(Address(Locale.CHINA).apply { locality = "杭州市"; subLocality = "西湖区" }))
        }
        try {
            activity.mDataBinding.b.performClick()
        } finally {
            AMapLocationClient.geocoder = null
        }
        ShadowLooper.idleMainLooper()
        val located = CityManager.getLocationAddress()
        // The district from the geocoder becomes both the located address and the current area.
        assertEquals(330106 to "西湖区", located.areaId to located.areaName)
        assertEquals(330106, CityManager.getCurrentAreaId())
        val toMain = shadowOf(activity).nextStartedActivity
        // The fix's coordinates travel to the home screen in the amap_location extra; 0.001 is the
        // comparison tolerance.
        assertEquals(120.14, toMain.getParcelableExtra<Location>("amap_location")!!.longitude, 0.001)
    }

    @Test
    fun aCityWithNoDistrictsIsAddedAsItIs() {
        // A city picked from a province page is added as it stands when it has no district list to
        // open.
        pickIn(Place(330000, "浙江省", "1", "120.15", "30.28", null), "温州市")
        assertEquals(330300, CityManager.getCurrentAreaId())
    }

    @Test
    fun aMunicipalityIsAddedFromItsRegion() {
        // Picking the municipality from its own region page gives a different id from the
        // region's.
        pickIn(Place(500000, "重庆市", "1", "106.5", "29.5", null), "重庆市")
        assertEquals(500100, CityManager.getCurrentAreaId())
    }

    /** Opens the places of [region] and taps [name] among them. */
    private fun pickIn(region: Place, name: String) {
        // Only the "place" extra is set, the same extra the province page sets when it opens a
        // region.
        val intent = Intent().putExtra("place", region)
        val page = Robolectric.buildActivity(SecondaryCityActivity::class.java, intent).setup().visible().get()
        ShadowLooper.idleMainLooper()
        tap(page.mDataBinding.hotCityRv, name)
    }
}
