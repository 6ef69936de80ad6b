/*
 * Runs the home screen's weather pager: one NewWeatherFragment page per entry of the view model's
 * addressList, plus a city title and a row of indicator dots that follow the selected page.
 * LiveData observers in initDataObserver react when the view model finishes loading the list or
 * adds or refreshes the location city, and they rebuild, insert or update pages to match. EventBus
 * subscribers handle city add, delete, reset and refresh, ad switching and location prompts. Most
 * paths end in showAddress, which sets the title, saves the current area id, redraws the dots and
 * posts cached weather-line data. The code expects page i to belong to addressList[i], with the
 * location or default city at index 0, and mViewModel.currentIndex to stay a valid index into that
 * list.
 */
package com.jallenia.weather.ui.weather.fragment

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.viewModelScope
import androidx.viewpager2.widget.ViewPager2

import com.amap.api.location.AMapLocation
import com.jallenia.base.data.bean.HomeWeatherTotalData
import com.jallenia.base.data.bean.MyAddressBean
import com.jallenia.base.data.bean.ReceiveGoldData
import com.jallenia.base.data.bean.TaskCenterData
import com.jallenia.base.manager.LoginManager
import com.jallenia.base.util.CacheUtil
import com.jallenia.base.util.LoadingUtils
import com.jallenia.base.util.MMKVUtil
import com.jallenia.base.util.TimeUtil
import com.jallenia.base.util.Utils
import com.jallenia.base.util.ViewUtil
import com.jallenia.weather.base.AdBaseFragment
import com.jallenia.weather.databinding.FragmentHomeContainerBinding
import com.jallenia.weather.ui.city.activity.EditCityActivity
import com.jallenia.weather.ui.main.MainActivity
import com.jallenia.weather.ui.share.ShareActivity
import com.jallenia.weather.ui.weather.adapter.HomeFragmentPageAdapter
import com.jallenia.weather.ui.weather.viewmodel.HomeContainerViewModel
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.szlkfn.zhkeweather.R

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AdCloseEvent
import unnamed.AdManager
import unnamed.AdResumeEvent
import unnamed.AdSwitchEvent
import unnamed.AppVariant
import unnamed.CityActionType
import unnamed.CityChangeEvent
import unnamed.CityManager
import unnamed.CityResetEvent
import unnamed.ClickTracker
import unnamed.DialogHelper
import unnamed.DoubleSignSuccessEvent
import unnamed.EventTracker
import unnamed.LoadWeatherEvent
import unnamed.LocationPermissionHelper
import unnamed.LocationRequestEvent
import unnamed.MemberPayHelper
import unnamed.PageSelectEvent
import unnamed.PermissionHelper
import unnamed.PointRefreshEvent
import unnamed.ScreenUtil
import unnamed.ScreenshotHelper
import unnamed.WeatherEvent

/**
 * 首页天气容器：管理城市分页、指示器与定位
 */
class HomeContainerFragment : AdBaseFragment<HomeContainerViewModel, FragmentHomeContainerBinding>() {

    /**
     * Set in initView; every observer and handler that touches it assumes initView has already
     * run.
     */
    private lateinit var pageAdapter: HomeFragmentPageAdapter
    /**
     * Last successful location. It comes from the arguments, from onLocationResult or from a
     * CityChangeEvent. While it is null, the location hint can show, and deleting the only city
     * falls back to a fixed name and coordinates.
     */
    private var location: AMapLocation? = null //高德定位返回值

    companion object {
        /**
         * The location is stored only when it is non-null, so loadData reads null when none was
         * given; isFirst set to true stops loadData from starting the delayed location request.
         */
        fun newInstance(amapLocation: AMapLocation?, isFirst: Boolean): HomeContainerFragment {
            val args = Bundle()
            if (amapLocation != null) {
                args.putParcelable("amap_location", amapLocation)
            }
            args.putBoolean("first_into_add_city", isFirst)
            return HomeContainerFragment().also {
                it.arguments = args
            }
        }
    }

    private var dialog: Dialog? = null
    private var goldDialog: Dialog? = null

    override fun getLayoutId(): Int = R.layout.fragment_home_container

    override fun initDataObserver() {


        //添加定位城市后，同步指示器与页面
        mViewModel.addLocationState.observe(this) {
            if (it) {
                val addresses: MutableList<MyAddressBean.ItemAddressBean> =
                    mViewModel.addressList
                // Posted on llIndicator, so the title and dots are redrawn 500 ms later on the
                // main thread instead of inside this observer.
                mDataBinding.llIndicator.postDelayed({ showAddress(addresses[0]) }, 500)
                // The cast throws ClassCastException if the current page is not a
                // NewWeatherFragment; the same holds for every other cast of currentFragment in
                // this class.
                val currentFragment =
                    mViewModel.currentFragment as NewWeatherFragment
                currentFragment.updateAddress(addresses[0])
                currentFragment.notifyWeatherReady(delayWeatherEvent) {
                    delayWeatherEvent = false
                }
            }
        }


        mViewModel.addressListLoaded.observe(this) {
            if (it) {
                // refreshPending is set only by the CityResetEvent handler; clearing the adapter
                // and attaching it again drops the old pages before the new list is applied.
                if (refreshPending) {
                    pageAdapter.clear()
                    mDataBinding.viewPager.adapter = pageAdapter
                }
                refreshPending = false
                // The view model builds the fragment list first, and the adapter is then given
                // that same list, so pages and addresses line up by index.
                mViewModel.buildFragments()
                pageAdapter.setFragments(mViewModel.fragments)

                // 跳转指定天气fragment 和banner
                val lastAreaId = CityManager.getCurrentAreaId()
                val addresses: MutableList<MyAddressBean.ItemAddressBean> =
                    mViewModel.addressList
                val addressSize = addresses.size
                var isSkip = false
                // Index 0 is skipped, so a saved area id that matches only the first address falls
                // through to the !isSkip branch. For example, a match at addresses[2] sets
                // currentItem to 2, and the page change then reaches onPageSelected, which redraws
                // the title.
                for (i in 0 until addressSize) {
                    if (i != 0) {
                        val address: MyAddressBean.ItemAddressBean = addresses[i]
                        if (lastAreaId == address.areaId) {
                            //精准跳转到上次的fragment
                            mDataBinding.viewPager.currentItem = i
                            isSkip = true
                            break
                        }
                    }
                }
                // No saved city matched past index 0, so page 0 stays selected, its title is drawn
                // after 500 ms and it is told whether the weather event is still delayed.
                if (!isSkip) {
                    mDataBinding.llIndicator.postDelayed({ showAddress(addresses[0]) }, 500)
                    val currentFragment =
                        mViewModel.currentFragment as NewWeatherFragment
                    currentFragment.notifyWeatherReady(delayWeatherEvent) {
                        delayWeatherEvent = false
                    }
                }

                //只有一个默认城市且未定位时显示定位提示
                if (addresses.size == 1 && CityManager.getLocationAddress().areaId == 110100 && location == null) {
                    ViewUtil.show(mDataBinding.tvLocationStatus)
                } else {
                    ViewUtil.hide(mDataBinding.tvLocationStatus)
                }

            }


        }

        mViewModel.amapLocationState.observe(this) {
            if (it) {
                // Fewer pages than addresses means the view model has put a new first address in
                // the list, so a page is inserted at 0. For example, 3 addresses and 2 pages
                // insert a page. Otherwise the existing page 0 is updated in place.
                if (mViewModel.fragments.size < mViewModel.addressList.size){
                    pageAdapter.insertFragment(NewWeatherFragment.create(mViewModel.addressList[0]), 0)
                }else{
                    val fragment = pageAdapter.getFragments()[0]
                    fragment as NewWeatherFragment
                    fragment.updateAddress(mViewModel.addressList[0])
                    showAddress(mViewModel.addressList[0])
                }
                // The pager moves to page 0 after 300 ms, whichever branch ran.
                mDataBinding.viewPager.postDelayed({ mDataBinding.viewPager.currentItem = 0 }, 300)
            }
        }

        mViewModel.requestLocationState.observe(this) {
            if (it) {
                //更新对应指示器
                if (mViewModel.currentIndex == 0) {
                    showAddress(mViewModel.addressList[0])
                }
                //更新对应fragment
                val fragment = pageAdapter.getFragments()[0]
                fragment as NewWeatherFragment

                // If page 0 already shows a location address, it is updated in place. Otherwise
                // page 0 holds an ordinary city, and a new location page is inserted in front of
                // it, which moves every other page one place to the right.
                if (fragment.address?.isLocation == true) {
                    fragment.updateAddress(mViewModel.addressList[0])
                } else {
                    pageAdapter.insertFragment(NewWeatherFragment.create(mViewModel.addressList[0]), 0)
                    mDataBinding.viewPager.postDelayed(
                        { showAddress(mViewModel.addressList[0]) }, 500
                    )
                }
                ViewUtil.hide(mDataBinding.tvLocationStatus)
            }
        }

    }


    override fun initView() {
        ImmersionBar.with(this).titleBar(mDataBinding.topBar).init()
        // The adapter gets its own LifecycleRegistry, set straight to RESUMED, not this fragment's
        // lifecycle.
        pageAdapter = HomeFragmentPageAdapter(childFragmentManager, LifecycleRegistry(this).apply {
            currentState = Lifecycle.State.RESUMED
        }, mutableListOf())
        // ViewPager2 keeps up to 9 pages alive on each side of the current one, so at most 19
        // weather pages exist at once.
        mDataBinding.viewPager.offscreenPageLimit = 9
        mDataBinding.viewPager.adapter = pageAdapter

        initListener()
    }


    override fun loadData() {
        location = arguments?.getParcelable("amap_location")
        mViewModel.init()
        // The daily sign-in is triggered only when the stored time is not today.
        val lastSignInTime = MMKVUtil.get("ordinary_sign_in_time", 0L) as Long
        val todaySign = TimeUtil.isToday(lastSignInTime)
        if (!todaySign) {
            mViewModel.doSign()
        }
        val alreadyAgreement =
            CacheUtil.getSharedPreferencesBoolean("has_show_agreement", false)
        val isFirst = arguments?.getBoolean("first_into_add_city", false) ?: false
        val isFirstRequestLocation =
            MMKVUtil.get("firstRequestLocation", true) as Boolean//true为需要定位，false为不需要定位
        // The location request needs all three conditions: the agreement was already shown, this
        // is not a first-entry add-city launch, and the firstRequestLocation flag is still true.
        // It then runs 2000 ms later.
        if (alreadyAgreement && !isFirst && isFirstRequestLocation) {//已同意协议且需要定位时，延迟发起定位请求
            mDataBinding.viewPager.postDelayed({ requestLocationDelayed() }, 2000)
        }
    }

    override fun regEvent(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdSwitchEvent(event: AdSwitchEvent) {
        // Turning ads on preloads them and resumes the current page's ads. Turning them off
        // applies only the steps that the AppVariant flags allow.
        if (event.isOpen) {
            AdManager.preload(hostActivity())
            resumeCurrentAds()
        } else {
            if (AppVariant.postsRefreshOnAdOff() || AppVariant.savesCityBean()) {
                EventBus.getDefault().post(PointRefreshEvent(false))
            }
            if (AppVariant.hidesVipOnAdOff()) {
                mDataBinding.vipEntry.visibility = View.GONE
            }
        }
    }

    @Subscribe
    fun adClose(event: AdCloseEvent) {
        // Closing an ad runs the VIP entry's click listener, which starts the membership payment
        // in onPermissionClick.
        mDataBinding.vipEntry.performClick()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the shared loading dialog and any dialog this fragment still holds.
        LoadingUtils.closeDialog()
        dialog?.dismiss()
        goldDialog?.dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CityResetEvent) {
        // Cached cities, the list and the index are cleared, and refreshPending is set before
        // loadLocation, so the addressListLoaded result that follows clears the old pages.
        CityManager.setCachedCities("")
        mViewModel.addressList.clear()
        mViewModel.currentIndex = 0
        refreshPending = true
        mViewModel.loadLocation()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoadWeatherEvent(event: LoadWeatherEvent) {
        val currentFragment = mViewModel.currentFragment as NewWeatherFragment

        val address = currentFragment.address
        // Only a load for the area of the current page updates the weather-line data; loads
        // reported for other pages are ignored.
        if (address != null && address.areaId == event.areaId) {
            setWeatherLineData(address)
            currentFragment.notifyWeatherReady(delayWeatherEvent) {
                delayWeatherEvent = false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwards the resume to AdManager on every resume of this fragment.
        AdManager.onResume()
    }

    @Subscribe
    fun pageSelectEvent(event: PageSelectEvent) {
        // Ads resume only when the home tab becomes the selected tab.
        if (event.position == MainActivity.TAB_HOME) {
            resumeCurrentAds()
        }
    }

    private fun initListener() {
        mDataBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Both guards leave currentIndex unchanged when the position has no page or no
                // address. For example, with 3 pages but 2 addresses, selecting position 2 returns
                // at the second check.
                if (position > pageAdapter.itemCount - 1) {
                    return
                }
                if (mViewModel.addressList.size - 1 < position) {
                    return
                }
                mViewModel.currentIndex = position
                val item: MyAddressBean.ItemAddressBean = mViewModel.addressList[position]
                // Only the DELETE branch sets isDelayedNavigation. It delays the title redraw by
                // 500 ms for the next page selection and is cleared right after, so it applies
                // once.
                if (isDelayedNavigation) {
                    mDataBinding.viewPager.postDelayed({ showAddress(item) }, 500)
                } else {
                    showAddress(item)
                }
                isDelayedNavigation = false
                // Ads are resumed for the page that has just been selected.
                resumeCurrentAds()
                val currentFragment = mViewModel.currentFragment as NewWeatherFragment
                // The onReady callback clears delayWeatherEvent, so the weather event is delayed
                // only until the first page reports that its weather is ready.
                currentFragment.notifyWeatherReady(delayWeatherEvent) {
                    delayWeatherEvent = false
                }
                super.onPageSelected(position)
            }
        })
        mDataBinding.addCityButton.setOnClickListener { view -> onAddCityClick(view) }

        mDataBinding.tvLocationStatus.setOnClickListener { view -> onLocationClick(view) }

        mDataBinding.shareButton.setOnClickListener { view -> onShareClick(view) }

        mDataBinding.vipEntry.setOnClickListener { view -> onPermissionClick(view) }
        // The membership check runs once at setup. Later changes in membership do not hide the
        // entry here; only onAdSwitchEvent can do that.
        if (LoginManager.isPaymentMember() || LoginManager.isTemporaryMember()) {
            mDataBinding.vipEntry.visibility = View.GONE
        }
    }

    private fun onAddCityClick(view: View) {
        ClickTracker.trackClick(view)
        EventTracker.onEvent("home_add_city")
        // Variants with a city tab switch to it in MainActivity, which then must be the host
        // activity for the cast. Other variants open EditCityActivity with a fade transition.
        if (AppVariant.hasCityTab()) {
            val mainActivity: MainActivity = requireActivity() as MainActivity
            mainActivity.openCityTab()
        } else {
            hostActivity().startActivity(Intent(requireActivity(), EditCityActivity::class.java))
            requireActivity().overridePendingTransition(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
        }
    }

    private fun onLocationClick(view: View) {
        ClickTracker.trackClick(view)
        // Once the permission request reports success, location weather is loaded.
        LocationPermissionHelper.requestPermission(false, hostActivity()) {
            loadLocationWeather()
        }
    }

    private fun onShareClick(view: View) {
        ClickTracker.trackClick(view)
        EventTracker.onEvent("home_share")
        val currentFragment = mViewModel.currentFragment as NewWeatherFragment

        // The page is scrolled to the top and its ads are hidden before the screenshot.
        currentFragment.scrollToTop()

        currentFragment.hideAds()
        // The capture is posted 200 ms later, so the scroll and the hidden ads are applied to the
        // view first.
        getView()?.postDelayed({ shareWeatherPage(currentFragment) }, 200)
    }

    private fun shareWeatherPage(currentFragment: NewWeatherFragment) {
        // The whole root layout is captured before ShareActivity starts, and the page's ads are
        // shown again right after the start call.
        ScreenshotHelper.capture(mDataBinding.clRoot)
        val intent = Intent(requireContext(), ShareActivity::class.java)
        requireActivity().startActivity(intent)
        currentFragment.showAds()
    }

    private fun onPermissionClick(view: View) {
        ClickTracker.trackClick(view)
        // Starts the membership payment flow; both callbacks are left empty here.
        MemberPayHelper.getInstance().pay(requireActivity(), object : MemberPayHelper.Callback {
            override fun onSuccess() {}

            override fun onFailure(error: String) {}
        })
    }


    private fun resumeCurrentAds() {
        (mViewModel.currentFragment as NewWeatherFragment).resumeAds()
    }

    /**
     * Public so it can be read and set from outside; inside this class only the DELETE branch sets
     * it.
     */
    var isDelayedNavigation = false

    /**
     * Starts true and is cleared by the onReady callback of notifyWeatherReady, so only the first
     * page that reports ready weather sees true.
     */
    private var delayWeatherEvent = true
    /**
     * Links the CityResetEvent handler to the next addressListLoaded result.
     */
    private var refreshPending = false

    fun requestDoublePointReward() {

        // The stored secret is read as text before the video plays; it is sent only after the
        // reward video finishes.
        val doubleSecret = "${MMKVUtil.get("double_point_secret")}"
        hostActivity().showRewardVideo(false, {
            if (doubleSecret != "") {
                // A successful claim posts a point refresh and a double-sign success event, then
                // opens the gold dialog with the result.
                mViewModel.receiveDoubleSignPoint(doubleSecret) {
                    EventBus.getDefault().post(PointRefreshEvent())
                    EventBus.getDefault().post(DoubleSignSuccessEvent())
                    showGoldDialog(it)
                }
            }
        })
    }

    private fun showGoldDialog(goldData: ReceiveGoldData) {
        // Kept in goldDialog so that onDestroy can dismiss it. The callback passed to DialogHelper
        // plays a reward video, then dismisses the dialog and doubles the reward with the secret
        // from goldData.
        goldDialog = DialogHelper.showReceiveGoldDialog(hostActivity(),
            goldData,
            "查看生活指数",
            { dialog ->
                hostActivity().showRewardVideo(false, {
                    dialog.dismiss()
                    // Each successful double opens the dialog again with the new result, which
                    // carries no secret, so it offers no further double.
                    mViewModel.doublePoint(goldData.doublePointSecret) { data ->
                        showGoldDialog(data)
                    }
                })
            })
    }

    private fun updatePointIndicators() {
        // All dots are removed and one dot is rebuilt for each address, so the row always matches
        // addressList.
        mDataBinding.llIndicator.removeAllViews()
        val addresses: MutableList<MyAddressBean.ItemAddressBean> =
            mViewModel.addressList
        // The range check comes first and short-circuits, so an index past the end gives false
        // without throwing. For example, currentIndex 3 with 3 addresses is false. The icon also
        // stays hidden for area 110100.
        val isCurrentLocation =
            mViewModel.currentIndex <= addresses.size - 1 && addresses[mViewModel.currentIndex].areaId == CityManager.getLocationAddress().areaId
                    && addresses[mViewModel.currentIndex].areaId != 110100
        val sizeIndicator = addresses.size
        for (i in 0 until sizeIndicator) {
            val itemAddress: MyAddressBean.ItemAddressBean = addresses[i]
            val currentPosition = mViewModel.currentIndex
            // isSelect is written back to each address bean as a side effect, so only the bean at
            // currentIndex stays selected.
            itemAddress.isSelect = currentPosition == i
            val pointView = LayoutInflater.from(requireContext()).inflate(
                R.layout.item_point_white, null
            )
            val iv = pointView.findViewById<ImageView>(R.id.iv_point_white)
            // Each dot is 4 dp square with a 4 dp right margin, converted to pixels for the
            // current screen.
            val params = LinearLayout.LayoutParams(ScreenUtil.dp2px(requireContext(), 4f), ScreenUtil.dp2px(requireContext(), 4f))
            params.rightMargin = ScreenUtil.dp2px(requireContext(), 4f)
            pointView.layoutParams = params
            iv.isSelected = addresses[i].isSelect
            mDataBinding.llIndicator.addView(pointView)
        }
        ViewUtil.showIf(mDataBinding.ivPosition, isCurrentLocation)
    }


    fun playWeatherAudio() {
        val currentFragment = mViewModel.currentFragment as NewWeatherFragment
        // Delegates to the current page; the cast throws if that page is not a NewWeatherFragment.
        currentFragment.playWeatherAudio()
    }

    private fun requestLocation() {
        EventTracker.onEvent("permission_location_agree")
        // The application context is passed in, and the result goes to onLocationResult.
        CityManager.startLocation(requireContext().applicationContext) { amapLocation ->
            onLocationResult(amapLocation)
        }
    }

    private fun onLocationResult(amapLocation: AMapLocation) {
        val errorCode = amapLocation.errorCode
        // Any non-zero error code is passed to the failure handler, and the stored location stays
        // unchanged.
        if (errorCode != 0) {
            LocationPermissionHelper.handleFailure(1, false, hostActivity()) { }
        } else {
            location = amapLocation
            var district = amapLocation.district
            // An empty district is replaced by the city name, so the view model always gets one of
            // the two.
            if (district.isEmpty()) {
                district = amapLocation.city
            }
            mViewModel.requestLocation(
                amapLocation.longitude.toString(),
                amapLocation.latitude.toString(),
                district,
                amapLocation.adCode.toInt()
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LocationRequestEvent) {
        // Permission is requested only while firstRequestLocation is still true.
        if (MMKVUtil.get("firstRequestLocation", true) as Boolean) {
            LocationPermissionHelper.requestPermission(true, hostActivity()) { loadLocationWeather() }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CityChangeEvent) {
        val amapLocation = event.location
        // An event that carries a location adds the location city through the view model; its
        // observers then update the pages.
        if (amapLocation != null) {
            location = amapLocation
            var district = amapLocation.district
            if (district.isEmpty()) {
                district = amapLocation.city
            }
            mViewModel.addAmapLocation(
                amapLocation.longitude.toString(),
                amapLocation.latitude.toString(),
                district
            )

        } else {
            val messageType = event.type
            val localAddress: MutableList<MyAddressBean.ItemAddressBean> =
                CityManager.getCachedCities()
            val defaultAddress = CityManager.getLocationAddress()
            // The location address is put at index 0 only when its area id is not 0, which keeps
            // the location city first.
            if (defaultAddress.areaId != 0) {
                localAddress.add(0, defaultAddress)
            }
            when (messageType) {
                CityActionType.REFRESH -> {
                    val currentId =
                        CityManager.getCurrentAreaId()
                    val size = mViewModel.addressList.size
                    // The loop does not break, so if more than one address matches, the last one
                    // sets the current page.
                    for (i in 0 until size) {
                        if (currentId == mViewModel.addressList[i].areaId) {
                            //精准跳转到上次的fragment
                            mDataBinding.viewPager.currentItem = i
                        }

                    }
                }

                CityActionType.ADD -> {
                    // An empty cached list is ignored and leaves the current list and pages
                    // unchanged.
                    if (localAddress.size == 0) {
                        return
                    }
                    val currentId =
                        CityManager.getCurrentAreaId()
                    // The list is replaced by the rebuilt one. Only the address that matches the
                    // current area id gets a new page at the end, and the pager jumps to it after
                    // 500 ms. For example, 2 pages become 3, and currentItem becomes 2.
                    mViewModel.addressList = localAddress
                    for (item: MyAddressBean.ItemAddressBean in localAddress) {
                        if (currentId == item.areaId) {
                            pageAdapter.appendFragment(
                                NewWeatherFragment.create(item)
                            )
                            mDataBinding.viewPager.postDelayed({
                                mDataBinding.viewPager.currentItem =
                                    pageAdapter.itemCount - 1
                            }, 500)
                            break
                        }
                    }
                }

                CityActionType.DELETE -> {
                    val deletedAreaId = event.areaId
                    // An area id of 0 means no city to delete, so the event is ignored.
                    if (deletedAreaId == 0) {
                        return
                    }
                    // The next onPageSelected will wait 500 ms before redrawing the title, because
                    // pages are being removed.
                    isDelayedNavigation = true
                    val fragments = pageAdapter.getFragments()
                    var fragment: Fragment? = null
                    var address: MyAddressBean.ItemAddressBean = MyAddressBean.ItemAddressBean()
                    val addressesDelete: MutableList<MyAddressBean.ItemAddressBean> =
                        mViewModel.addressList
                    //1.大于1个城市
                    if (addressesDelete.size > 1) {
                        val sizeDelete = addressesDelete.size
                        for (j in 0 until sizeDelete) {
                            val itemAddress: MyAddressBean.ItemAddressBean =
                                addressesDelete[j]
                            if (deletedAreaId == itemAddress.areaId) {
                                // fragments[j] relies on pages and addresses lining up by index.
                                fragment = fragments[j]
                                address = itemAddress
                                // currentIndex drops by one when the deleted city is at or before
                                // it, and it is floored at 0. For example, index 2 with j = 1
                                // gives 1, index 2 with j = 2 gives 1, index 0 with j = 0 gives 0,
                                // and index 0 with j = 2 stays 0.
                                if (mViewModel.currentIndex >= j) {
                                    mViewModel.currentIndex =
                                        mViewModel.currentIndex - 1
                                    if (mViewModel.currentIndex < 0) {
                                        mViewModel.currentIndex = 0
                                    }
                                }

                                break
                            }
                        }
                        if (fragment != null) {
                            // The address is removed from the view model first and the page from
                            // the adapter second; the title for the adjusted index is shown 500 ms
                            // later.
                            mViewModel.removeAddress(address)
                            pageAdapter.removeFragment(fragment)
                            mDataBinding.viewPager.postDelayed(
                                { selectAddressAfterDelete(addressesDelete) },
                                500
                            )
                        }
                    } else {
                        //2.仅一个城市,则添加定位城市，未定位时添加北京
                        mViewModel.addLocationState.value = false
                        val longitude: String
                        val latitude: String
                        val targetAreaName: String
                        // With a stored location, its district (or its city when the district is
                        // empty) and its coordinates are used; without one, a fixed name and fixed
                        // coordinates are used.
                        if (location != null) {
                            var district = location!!.district
                            if (district.isEmpty()) {
                                district = location!!.city

                            }
                            targetAreaName = district
                            longitude = location!!.longitude.toString()
                            latitude = location!!.latitude.toString()

                        } else {
                            targetAreaName = "北京市"
                            longitude = "116.405285"
                            latitude = "39.904989"

                        }
                        // The view model adds that city so the list is never left empty; the
                        // addLocationState observer then updates page 0.
                        mViewModel.addLocationWhenNoAddress(
                            longitude, latitude, targetAreaName
                        )
                    }
                }
            }
        }
    }

    /**删除后选择对应城市*/
    private fun selectAddressAfterDelete(addressesDelete: MutableList<MyAddressBean.ItemAddressBean>) {

        // Uses currentIndex after the delete branch has adjusted it.
        showAddress(addressesDelete[mViewModel.currentIndex])
    }

    private fun loadLocationWeather() {
        ViewUtil.hide(mDataBinding.tvLocationStatus)
        // Nothing else happens unless fine location permission is granted.
        if (PermissionHelper.isGranted(Utils.getApp(), Manifest.permission.ACCESS_FINE_LOCATION)) {

            ViewUtil.hide(mDataBinding.tvLocationStatus)
            var district: String
            // With no stored location, a new location request starts. Otherwise the address list
            // is loaded with the stored coordinates and its district, or its city when the
            // district is empty.
            if (location == null) {
                requestLocation()
            } else {
                if (location != null) {
                    district = location!!.district
                    if (district.isEmpty()) {
                        district = location!!.city
                    }
                    val longitude = location!!.longitude.toString()
                    val latitude = location!!.latitude.toString()
                    mViewModel.loadAddressList(longitude, latitude, district)
                }
            }
        }
    }

    private fun requestLocationDelayed() {
        // Same permission flow as a tap on the location hint, but with true as the first argument.
        LocationPermissionHelper.requestPermission(true, hostActivity()) { loadLocationWeather() }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: AdResumeEvent) {
        // Resumes ads on the current page whenever an AdResumeEvent is posted.
        resumeCurrentAds()
    }

    //保存当前城市并发送缓存的天气折线数据
    private fun setWeatherLineData(itemAddress: MyAddressBean.ItemAddressBean) {
        // Only variants with a city tab or the city-saving flag store the address as JSON under
        // "city_bean".
        if (AppVariant.hasCityTab() || AppVariant.savesCityBean()) {
            val gson = Gson()
            val cityJson = gson.toJson(itemAddress)
            CacheUtil.updateSharedPreferences("city_bean", cityJson)
        }
        (activity as MainActivity).updateCurrentCity(
            itemAddress.areaName, itemAddress.areaId, itemAddress.lon, itemAddress.lat
        )
        // viewModelScope runs on the main dispatcher. The cached weather is stored under the area
        // id as a string, so area 101 reads the key "101".
        mViewModel.viewModelScope.launch {
            val cacheWeatherData = CacheUtil.getSharedPreferences(itemAddress.areaId.toString())
            if (!TextUtils.isEmpty(cacheWeatherData)) {
                val gson = Gson()
                val homeWeatherTotalData = gson.fromJson<HomeWeatherTotalData>(
                    cacheWeatherData, HomeWeatherTotalData::class.java
                )
                // A WeatherEvent is posted only when cached data exists and parses to a non-null
                // object; otherwise nothing is posted.
                if (homeWeatherTotalData != null) {
                    EventBus.getDefault().post(
                        WeatherEvent(
                            homeWeatherTotalData.weatherHomeBean.weatherDailyList,
                            homeWeatherTotalData.fortyDayTrendBean
                        )
                    )
                }
            }

        }

    }

    fun updateDailyTask(task: TaskCenterData.PointDailyTask) {
        // Passes the daily task to the current page so it can show its life-index tip.
        val currentFragment: NewWeatherFragment = mViewModel.currentFragment as NewWeatherFragment
        currentFragment.showLifeIndexTip(task)
    }

    private fun showAddress(itemAddress: MyAddressBean.ItemAddressBean) {
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The title gets wrap-content size and a 4 dp right margin each time a city is shown.
        params.rightMargin = ScreenUtil.dp2px(requireContext(), 4f)
        mDataBinding.tvCity.layoutParams = params
        // A positive area id shows the name and saves it as the current area. Zero or a negative
        // id shows a prompt to pick a city and leaves the saved area id unchanged.
        if (itemAddress.areaId > 0) {
            mDataBinding.tvCity.text = itemAddress.areaName
            CityManager.setCurrentAreaId(itemAddress.areaId)
        } else {
            mDataBinding.tvCity.text = "请手动选择城市"
        }
        // The dots and the weather-line data are refreshed in both cases.
        updatePointIndicators()
        setWeatherLineData(itemAddress)
    }


}
