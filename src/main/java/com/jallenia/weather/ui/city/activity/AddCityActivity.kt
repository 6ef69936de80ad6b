/*
 * Lets the user add a city, either from a device location fix or by picking from hot-place, region
 * or search-result grids, and then hands off to MainActivity. Intent extras read in initVar decide
 * whether the page was opened from the splash screen, and they seed the view model with saved and
 * current cities. View model LiveData then fills the three grid adapters, reports add results and
 * asks for the second-level city page. The location path runs from a click or an EventBus event
 * through GPS and permission checks, showLocationHint dialogs and settings round trips tracked by
 * pendingLocationRequest, then into startLocating, onLocated and the view model's locate call.
 * Both the add-result path and the located path end in navigateToMain.
 */
package com.jallenia.weather.ui.city.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.amap.api.location.AMapLocation
import com.jallenia.base.config.AppInfo
import com.jallenia.base.data.bean.MyAddressBean
import com.jallenia.base.util.AppUtil
import com.jallenia.base.util.LoadingUtils
import com.jallenia.base.util.LocationUtil
import com.jallenia.base.util.MMKVUtil
import com.jallenia.base.util.ToastUtil
import com.jallenia.base.util.Utils
import com.jallenia.weather.AdBaseActivity
import com.jallenia.weather.databinding.ActivityAddCityBinding
import com.jallenia.weather.ui.city.adapter.SelectHotPlaceAdapter
import com.jallenia.weather.ui.city.viewmodel.AddCityViewModel
import com.jallenia.weather.ui.main.MainActivity
import com.jallenia.weather.view.decoration.GridSpacingItemDecoration
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AdManager
import unnamed.AppConfig
import unnamed.CityActionType
import unnamed.CityChangeEvent
import unnamed.CityManager
import unnamed.ClickTracker
import unnamed.DialogHelper
import unnamed.EventTracker
import unnamed.FinishPageEvent
import unnamed.LocationRequestEvent
import unnamed.PermissionHelper
import unnamed.ResourceReleaser

/**
 * 描述:添加城市
 */
class AddCityActivity : AdBaseActivity<AddCityViewModel, ActivityAddCityBinding>() {
    private lateinit var hotPlaceAdapter: SelectHotPlaceAdapter
    private lateinit var searchPlaceAdapter: SelectHotPlaceAdapter
    private lateinit var placeAdapter: SelectHotPlaceAdapter
    /**
     * True when the page is opened with is_from_splash. In that case back navigation picks the
     * first hot place instead of finishing, saved cities are not loaded, and MainActivity receives
     * the flag as first_into_add_city.
     */
    private var isFromSplash: Boolean = false
    private var locationHintDialog: Dialog? = null
    /**
     * Saved cities from the listBean extra. They go to the view model only when non-empty, and the
     * same list is forwarded to SecondaryCityActivity.
     */
    private var addressList: ArrayList<MyAddressBean.ItemAddressBean>? = null
    /**
     * Current city from the positionBean extra. It counts only when areaId > 0; then its name is
     * shown and the locate button does nothing.
     */
    private var locationCity: MyAddressBean.ItemAddressBean? = null
    private var isEditCity: Boolean = false

    private var adView: View? = null
    /**
     * Guards initLayoutState so its visibility swap runs on the first onResume only.
     */
    private var layoutShown = false

    private var permissionDialog: Dialog? = null

    // 标记是否需要恢复定位请求（从设置返回后）
    private var pendingLocationRequest = false

    /**
     * Limits the ad to one load per activity instance, even though onResume runs on every return
     * to the page.
     */
    private var adShown = false

    override fun enterLoadInterstitialAd(): Boolean {
        return false
    }

    override fun getLayoutId(): Int = com.szlkfn.zhkeweather.R.layout.activity_add_city

    /**
     * Every observer is tied to this activity's lifecycle, so updates arrive only while it is at
     * least started. The loading observer only opens the dialog; onLocated, the locate callback
     * and onDestroy close it.
     */
    override fun initDataObserver() {
        mViewModel.getLoading().observe(this) {
            if (it) {
                LoadingUtils.showLoadingDialog(this)
            }
        }
        //添加城市结果
        mViewModel.getAddResult().observe(this) {
            // false means the view model refused the city, which is reported to the user as a
            // duplicate.
            if (it) {
                //成功
                navigateToMain(null)
            } else {
                ToastUtil.showShort("无法重复添加")
            }
        }
        //跳转二级城市页面
        mViewModel.getNextPlace().observe(this) {
            val intent = Intent(
                this@AddCityActivity,
                SecondaryCityActivity::class.java
            )
            // The saved list travels with the chosen place, so the next page gets the same
            // listBean extra that this page received.
            intent.putExtra("place", it)
            intent.putExtra("listBean", addressList)
            startActivity(intent)
        }
        //区域热点城市
        mViewModel.getHotPlaces().observe(this) {
            // setNewInstance replaces the adapter's list, so the positions in the click listeners
            // index the latest list.
            hotPlaceAdapter.setNewInstance(it)
        }
        //搜索城市成功
        mViewModel.getSearchPlaces().observe(this) {
            searchPlaceAdapter.setNewInstance(it)
        }
        //获取省市
        mViewModel.getRegions().observe(this) {
            placeAdapter.setNewInstance(it)
        }

    }

    /**
     * 跳转主页并标记从 AddCityActivity 进入
     *
     * @param amapLocation 高德定位结果，可能为 null
     */
    private fun navigateToMain(amapLocation: AMapLocation?) {
        // amapLocation is null on the add-city path and set on the located path, and it is
        // attached only when set. EventBus delivers the CityChangeEvent to subscribers registered
        // at post time, before MainActivity starts, and finish removes this page from the back
        // stack.
        val mainIntent = Intent(this, MainActivity::class.java)
        if (amapLocation != null) {
            mainIntent.putExtra("amap_location", amapLocation)
        }
        mainIntent.putExtra("first_into_add_city", isFromSplash)
        EventBus.getDefault().post(CityChangeEvent(amapLocation, type = CityActionType.ADD))
        startActivity(mainIntent)
        finish()
    }

    private fun initLayoutState() {
        isFromSplash = intent.getBooleanExtra("is_from_splash", false)
        if (layoutShown) return
        layoutShown = true
        mDataBinding.h.visibility = View.GONE
        mDataBinding.c.visibility = View.VISIBLE
    }

    /**
     * Called after a denied request, it maps the current state to a hint type. Location services
     * off gives 1, already granted shows nothing, no rationale gives 2 and rationale allowed gives
     * 3. Example: after a denial marked "don't ask again", shouldShowRequestPermissionRationale
     * returns false, so hint 2 sends the user to app settings.
     */
    private fun checkLocationPermission() {
        if (!LocationUtil.isLocationEnabled()) {
            showLocationHint(1)
            return
        }
        if (PermissionHelper.isGranted(
                applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            return
        } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                showLocationHint(2)
            } else {
                showLocationHint(3)
            }
        }
    }

    override fun initVar() {
        isFromSplash = intent.getBooleanExtra("is_from_splash", false)
        addressList =
            intent.getSerializableExtra("listBean") as ArrayList<MyAddressBean.ItemAddressBean>?
        locationCity =
            intent.getSerializableExtra("positionBean") as MyAddressBean.ItemAddressBean?
        isEditCity = intent.getBooleanExtra("isEditCity", false)
    }

    override fun initView() {
        // 设置状态栏
        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarDarkFont(true)
            .titleBar(findViewById<View>(com.jallenia.base.R.id.clTitleBar))
            .init()
        findViewById<TextView>(com.jallenia.base.R.id.tvTitle).text = "添加城市"
        if (locationCity != null && locationCity!!.areaId > 0) {
            mDataBinding.k.text = locationCity!!.areaName
        }
        // setupRecyclerViews must run before initListener, because initListener attaches click
        // listeners to the lateinit adapters created there; the reverse order would throw
        // UninitializedPropertyAccessException.
        setupRecyclerViews()
        initListener()
    }

    private fun setupRecyclerViews() {
        hotPlaceAdapter = SelectHotPlaceAdapter(ArrayList())
        searchPlaceAdapter = SelectHotPlaceAdapter(ArrayList())
        placeAdapter = SelectHotPlaceAdapter(ArrayList())
        // Each grid has four columns, and GridSpacingItemDecoration is given the same count of 4
        // so its spacing matches the layout.
        mDataBinding.e.layoutManager = GridLayoutManager(this, 4)
        mDataBinding.g.layoutManager = GridLayoutManager(this, 4)
        mDataBinding.f.layoutManager = GridLayoutManager(this, 4)
        val padding = resources.getDimensionPixelSize(com.szlkfn.zhkeweather.R.dimen.dp12)
        mDataBinding.e.addItemDecoration(
            GridSpacingItemDecoration(4, padding)
        )
        mDataBinding.g.addItemDecoration(
            GridSpacingItemDecoration(4, padding)
        )
        mDataBinding.f.addItemDecoration(
            GridSpacingItemDecoration(4, padding)
        )
        mDataBinding.e.adapter = hotPlaceAdapter
        mDataBinding.g.adapter = searchPlaceAdapter
        mDataBinding.f.adapter = placeAdapter
    }

    /**
     * Seeding happens only when the page is not opened from splash. loadPlaces runs in both cases
     * to fill the grids.
     */
    override fun loadData() {
        //非启动页进入时，加载已添加的城市和当前选中的城市
        if (!isFromSplash) {
            if (addressList != null && addressList!!.isNotEmpty()) {
                mViewModel.addSavedCities(addressList!!)
            }
            if (locationCity != null && locationCity!!.areaId > 0) {
                mViewModel.addCurrentCity(locationCity)
            }
        }
        // 获取热点
        mViewModel.loadPlaces()
    }

    /**
     * From splash, back does not leave the page; it clears firstRequestLocation and calls
     * addHotPlace(0), the same call a tap on the first hot place makes. super is not called here,
     * so the default back action never runs.
     */
    override fun onBackPressed() {
        if (isFromSplash) {
            MMKVUtil.save("firstRequestLocation", false)
            EventTracker.onEvent("permission_manual_back")
            mViewModel.addHotPlace(0)
        } else {
            finish()
        }
    }

    /**
     * These checks run on every resume, including returns from GPS or app settings. If location is
     * off, hint 1 is shown and the pending flag stays set for the next resume. Otherwise a pending
     * request resumes: granted starts locating, a denial that allows a rationale shows it again, a
     * denial without rationale does nothing, and the flag is cleared in every case.
     */
    override fun onResume() {
        super.onResume()
        
        // 定位服务未开启时提示
        if (!LocationUtil.isLocationEnabled()) {
            showLocationHint(1)
        } else if (pendingLocationRequest) {
            // 如果有待处理的定位请求，继续请求权限
            if (PermissionHelper.isGranted(
                    applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                startLocating()
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    showLocationPermissionRationale()
                }
            }
            pendingLocationRequest = false
        }
        
        // Runs after the location checks on every resume, but layoutShown makes the visibility
        // change happen only once.
        initLayoutState()
        if (!adShown) {
            adShown = true
            showAdIfEnabled()
        }
    }

    companion object

    private fun showAdIfEnabled() {
        // Nothing loads when AppConfig reports ads off, and the listener ignores both success and
        // failure.
        if (!AppConfig.isAdOpen()) return
        AdManager.getInstance()
            .loadAndShow(this, object : AdManager.OnAdListener {
                override fun onSuccess() {
                }

                override fun onFailure(msg: String) {
                }
            })
    }

    override fun regEvent(): Boolean = true

    fun setMAd(adView: View?) {
        this.adView = adView
    }

    /**
     * Lets another screen close this page by posting a FinishPageEvent; it is delivered on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: FinishPageEvent) {
        finish()
    }
    
    // 提取成一个方法，避免权限拒绝时重复调用
    private fun startLocating() {
        // Opens the loading dialog before requesting a fix; onLocated closes it on both failure
        // and success.
        EventTracker.onEvent("permission_location_agree")
        LoadingUtils.showLoadingDialog(this, "定位中")
        CityManager.startLocation(applicationContext) { location ->
            onLocated(location)
        }
    }
    private fun showLocationPermissionRationale() {
        // The tip dialog stays up while the system prompt is shown, and it is closed in the result
        // callback.
        permissionDialog = DialogHelper.showPermissionTipDialog(
            "定位权限使用说明：",
            "用于提供精准的天气信息",
            this@AddCityActivity
        )

        // 发起权限请求，并在授权结果回调中关闭弹窗
        PermissionHelper.init(this@AddCityActivity)
            .permissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    startLocating()
                    permissionDialog?.dismiss()
                    // firstRequestLocation is cleared on both outcomes, just as it is on every
                    // manual city choice.
                    MMKVUtil.save("firstRequestLocation", false)
                } else {
                    permissionDialog?.dismiss()
                    MMKVUtil.save("firstRequestLocation", false)
                    checkLocationPermission()
                }
            }
    }

    private fun initListener() {
        findViewById<ImageView>(com.jallenia.base.R.id.ivBack).setOnClickListener {
            ClickTracker.trackClick(it)
            if (isFromSplash) {
                MMKVUtil.save("firstRequestLocation", false)
                EventTracker.onEvent("permission_manual_back")
                mViewModel.addHotPlace(0)
            } else {
                finish()
            }
        }
        mDataBinding.b.setOnClickListener {
            ClickTracker.trackClick(it)
            // The locate click is ignored when a current city exists, shows hint 1 when location
            // is off, and otherwise locates right away if fine location is granted or asks through
            // the rationale flow.
            if (locationCity != null && locationCity!!.areaId > 0) {
                //已有选中城市时不处理
                return@setOnClickListener
            }
            //检测是否开启不开启就提示
            if (!LocationUtil.isLocationEnabled()) {
                showLocationHint(1)
                return@setOnClickListener
            }
            EventTracker.onEvent("permission_manual_choose_location")

            if (PermissionHelper.isGranted(
                    applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                startLocating()
            } else {
                showLocationPermissionRationale()
            }
        }
        //搜索城市
        mDataBinding.a.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val inputText = p0.toString()
                // Every text change triggers work. Clearing the box reloads the default lists
                // instead of keeping the last search results.
                if (inputText.isEmpty()) {
                    // 搜索框内容清空了，显示热门城市和区域城市，隐藏搜索结果
                    mViewModel.loadPlaces()
                    mDataBinding.i.visibility = View.VISIBLE
                    mDataBinding.j.visibility = View.VISIBLE
                    mDataBinding.f.visibility = View.VISIBLE
                    mDataBinding.e.visibility = View.VISIBLE
                    //隐藏搜索结果
                    mDataBinding.l.visibility = View.GONE
                    mDataBinding.g.visibility = View.GONE
                } else {
                    // 搜索框有内容，显示搜索结果，隐藏热门城市和区域城市
                    mViewModel.search(inputText)
                    mDataBinding.i.visibility = View.GONE
                    mDataBinding.j.visibility = View.GONE
                    mDataBinding.f.visibility = View.GONE
                    mDataBinding.e.visibility = View.GONE
                    //显示搜索结果
                    mDataBinding.l.visibility = View.VISIBLE
                    mDataBinding.g.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }
        })

        // Each grid maps its tap position to a different view model call: addHotPlace for hot
        // places, addSearchPlace for search results and openRegion for regions. The position
        // indexes that grid's own list.
        hotPlaceAdapter.setOnItemClickListener { adapter, view, position ->
            MMKVUtil.save("firstRequestLocation", false)
            EventTracker.onEvent("permission_manual_choose_city")
            mViewModel.addHotPlace(position)
        }
        searchPlaceAdapter.setOnItemClickListener { adapter, view, position ->
            MMKVUtil.save("firstRequestLocation", false)
            EventTracker.onEvent("permission_manual_choose_city")
            mViewModel.addSearchPlace(position)
        }
        placeAdapter.setOnItemClickListener { adapter, view, position ->
            MMKVUtil.save("firstRequestLocation", false)
            EventTracker.onEvent("permission_manual_choose_city")
            mViewModel.openRegion(position)
        }
    }

    /**
     * type picks the confirm action: 1 opens GPS settings, 2 opens this app's settings page, and
     * any other value reruns the permission rationale. Types 1 and 2 set pendingLocationRequest so
     * onResume continues the flow on return, and cancel only shows a toast. Example: a failed fix
     * in onLocated calls this with 1.
     */
    private fun showLocationHint(type: Int) {
        // The analytics event is counted on every call, even when the new hint replaces one that
        // is already open.
        MobclickAgent.onEvent(Utils.getApp(), "show_location_feed", AppInfo.channel)

        // Several paths can call this: onResume, a failed fix, a denied request and
        // LocationRequestEvent. The previous dialog is dismissed so only one hint is held.
        locationHintDialog?.dismiss()
        // 创建 Dialog 实例
        locationHintDialog = DialogHelper.showLocationDialog(this, object : DialogHelper.OnDialogClickListener {
            override fun onCancel() {
                ToastUtil.showShort("请手动选择城市")
            }

            override fun onConfirm() {
                when (type) {
                    1 -> {
                        pendingLocationRequest = true
                        LocationUtil.openGpsSettings(this@AddCityActivity)
                    }

                    2 -> {
                        pendingLocationRequest = true
                        AppUtil.toSelfSettingActivity(this@AddCityActivity)
                    }

                    else -> {
                        showLocationPermissionRationale()
                    }
                }
            }
        })
    }

    private fun onLocated(location: AMapLocation?) {
        // errorCode 0 is the AMap success code. Any other code, or no location at all, closes the
        // loading dialog and shows hint 1.
        if (location == null || location.errorCode != 0) {
            LoadingUtils.closeDialog()
            showLocationHint(1)
            return
        }
        // CityManager's locate flag and retry count are reset only after a good fix.
        CityManager.setNeedLocate(false)
        CityManager.setRetryCount(0)
        var address = location.district
        // Falls back to the city name when the district is null or empty.
        if (address.isNullOrEmpty()){
            address = location.city
        }
        val lon = location.longitude.toString()
        val lat = location.latitude.toString()

        // The completion lambda closes the loading dialog and navigates with the fix attached, so
        // MainActivity receives amap_location.
        mViewModel.locate(lon, lat, address!!, 0) {
            // 隐藏等待弹窗
            LoadingUtils.closeDialog()
            navigateToMain(location)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LocationRequestEvent) {
        if (!LocationUtil.isLocationEnabled()) {
            showLocationHint(1)
            return
        }
        if (PermissionHelper.isGranted(
                applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            startLocating()
        }
    }


    override fun onDestroy() {
        // Both dialogs and the loading dialog are dismissed so that no window is left attached
        // once the activity is gone.
        super.onDestroy()
        locationHintDialog?.dismiss()
        ResourceReleaser.release()
        // 隐藏等待弹窗
        LoadingUtils.closeDialog()
        permissionDialog?.dismiss()
        permissionDialog = null
    }
}
