/*
 * Shows one city's day-by-day weather page: a horizontal strip of days, the selected day's
 * details, almanac text, a forty-day trend entry, two feed ad slots and a point-reward task. Day
 * data comes either from a JSON cache keyed by the current area id (loadData) or from a
 * WeatherEvent (syncWeatherEvent). Both paths rebuild weatherDailyBean, fill the strip and ask the
 * view model for day index 1, and taps on the strip ask for other indexes. The view model answers
 * through LiveData that initDataObserver renders. City fields set by setCityInfo feed every detail
 * request and the forty-day page, and they survive recreation through the saved instance state.
 */
package com.jallenia.weather.ui.weather.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.jallenia.ad.util.ReSplashHelper
import com.jallenia.base.data.bean.AirInfoBean
import com.jallenia.base.data.bean.HomeWeatherTotalData
import com.jallenia.base.data.bean.ReceiveGoldData
import com.jallenia.base.data.bean.SunInfoBean
import com.jallenia.base.data.bean.TaskCenterData
import com.jallenia.base.data.bean.TemperatureInfoBean
import com.jallenia.base.data.bean.WeatherDailyBeanV2
import com.jallenia.base.data.bean.WindInfoBean
import com.jallenia.base.manager.LoginManager
import com.jallenia.base.util.CacheUtil
import com.jallenia.base.util.LoadingUtils
import com.jallenia.base.util.UserTimeUtil
import com.jallenia.base.util.ViewUtil
import com.jallenia.weather.base.AdBaseLazyFragment
import com.jallenia.weather.databinding.FragmentWeatherLineBinding
import com.jallenia.weather.ui.main.MainActivity
import com.jallenia.weather.ui.weather.adapter.FutureWeatherLineAdapter
import com.jallenia.weather.ui.weather.viewmodel.WeatherLineViewModel
import com.jallenia.weather.ui.weatherdetail.activity.FortyWeatherActivity
import com.jallenia.weather.ui.weatherdetail.adapter.Recent15WeatherAdapter
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.szlkfn.zhkeweather.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import unnamed.AdManager
import unnamed.AdRewardDialogFragment
import unnamed.AdSwitchEvent
import unnamed.AlmanacUtil
import unnamed.AppSwitch
import unnamed.CityManager
import unnamed.DateUtil
import unnamed.DialogHelper
import unnamed.EventTracker
import unnamed.PageSelectEvent
import unnamed.PointSecretManager
import unnamed.ScreenUtil
import unnamed.WeatherEvent
import unnamed.WeatherUtil

class WeatherLineFragment : AdBaseLazyFragment<WeatherLineViewModel, FragmentWeatherLineBinding>() {
    private var watchVideoDialog: Dialog?=null
    private var goldDialog: Dialog?=null
    private var promptDialog: Dialog?=null
    private var weatherEvent: WeatherEvent?=null
    private var cityName =""
    /**
     * Stays 0 until setCityInfo or a restored state sets it; it is sent as a string in every
     * loadDailyDetail call.
     */
    private var cityCode =0
    private var longitude =""
    private var latitude =""
    private var pointDailyTask: TaskCenterData.PointDailyTask?=null
    /**
     * Written only by loadFirstFeedAd, each time it starts a request.
     */
    private var lastRefreshTime: Long=0
    private var adVisible= false
    private var firstAdView: View?=null
    private var secondAdView: View?=null
    val adManager = AdManager()
    /**
     * Collects every ad returned to either slot so onDestroy can hand them all to
     * adManager.destroy.
     */
    var feedAds: MutableList<TTFeedAd> =ArrayList()

    override fun getLayoutId(): Int =R.layout.fragment_weather_line


    /**
     * Makes onResume call preloadAds only once for each fragment instance.
     */
    private var hasRequestedPoint= false

    override fun initDataObserver() {
        // Each new day item redraws the whole detail block, so the last index asked for by
        // loadDailyDetail decides what is shown.
        with(mViewModel.dailyItemData) {
            observe(this@WeatherLineFragment) {
                // Refreshes the strip as well, because the adapter's list is the one built in
                // loadData or syncWeatherEvent.
                mRecent15Adapter.notifyDataSetChanged()
                mDataBinding.tvWeatherDesc.text = WeatherUtil.getSkyconDescByNum(it.morningSkyconNum)
                val temperatureBean = TemperatureInfoBean()
                temperatureBean.max = it.maxTemperature
                temperatureBean.min = it.minTemperature
                // For example, min 12 and max 20 show as "12~20°".
                mDataBinding.tvTemperature.text =
                    temperatureBean.min.toString() + "~" + temperatureBean.max + "°"
                val airBean = AirInfoBean()
                airBean.aqi = it.airQualityNum
                airBean.aqiEnum = it.airQuality
                airBean.description = WeatherUtil.getAqiDesc(it.airQuality)
                mDataBinding.tvAirQuality.text = "空气质量：" + airBean.description + " " + airBean.aqi
                val windBean = WindInfoBean()
                windBean.maxSpeed = it.maxWind.toString()
                windBean.minSpeed = it.minWind.toString()
                windBean.directionDesc = WeatherUtil.getWindDirectionByNum(it.windDescNum)

                mDataBinding.tvWindDirection.text = windBean.directionDesc
                // Speeds are compared as strings, so only an exact "0" counts as zero. For
                // example, max "3" and min "0" show "3级", min 2 and max 4 show "2~4级", and both
                // "0" show "微风".
                if ("0" == windBean.maxSpeed && "0" == windBean.minSpeed) {
                    mDataBinding.tvWindLevel.text = "微风"
                } else if ("0" == windBean.maxSpeed && "0" != windBean.minSpeed) {
                    mDataBinding.tvWindLevel.text = windBean.minSpeed + "级"
                } else if ("0" != windBean.maxSpeed && "0" == windBean.minSpeed) {
                    mDataBinding.tvWindLevel.text = windBean.maxSpeed + "级"
                } else {
                    mDataBinding.tvWindLevel.text = windBean.minSpeed + "~" + windBean.maxSpeed + "级"
                }
                mDataBinding.tvHumidity.text = it.humidity.toString() + "%"
                mDataBinding.tvUltraviolet.text = it.ultraviolet
                mDataBinding.tvPressure.text = it.pressure.toString() + "hPa"
                mDataBinding.tvVisibility.text = it.visibility.toString() + "km"
                val sunInfoBean = SunInfoBean()
                sunInfoBean.sunset = it.sunSet
                sunInfoBean.sunrise = it.sunRise
                mDataBinding.tvSunTime.text = sunInfoBean.sunrise + "/" + sunInfoBean.sunset
                // The adapter flag is true only when this item sits at index 1 of
                // weatherDailyBean's list, the index that loadData and syncWeatherEvent ask for
                // first. The !! throws if weatherDailyBean has no value when a day item arrives.
                var adapter = FutureWeatherLineAdapter(
                    it.futureWeatherList,
                    mViewModel.weatherDailyBean.value!!.weatherDailyList.indexOf(it) == 1
                )
                mDataBinding.rvFutureWeather.layoutManager =
                    LinearLayoutManager(
                        requireActivity(),
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                adapter.setMaxTop(it.maxTop)
                adapter.setMinTop(it.minTop)
                mDataBinding.rvFutureWeather.adapter = adapter
                // The future block is hidden when the day carries no future entries.
                if (it.futureWeatherList.size>0) mDataBinding.layoutFutureWeather.visibility = View.VISIBLE else mDataBinding.layoutFutureWeather.visibility = View.GONE
            }
        }
        with(mViewModel.lunarBean) {
            observe(this@WeatherLineFragment) {
                mDataBinding.tvDate.text = "${it.month}月${it.day}日"
                mDataBinding.tvLunarDate.text = "${it.lunarMonth}${it.lunarDay}"
                mDataBinding.tvYi.text = AlmanacUtil.formatItems(it.yi)
                mDataBinding.tvJi.text = AlmanacUtil.formatItems(it.ji)
            }
        }
        with(mViewModel.fortyTrendLiveData){
            observe(this@WeatherLineFragment){
                // A zero count shows a fixed label instead of a number. For example, dropTempDay 3
                // shows "3天降温" and rainDay 0 shows "无雨雪天".
                if (it.dropTempDay== 0) mDataBinding.fortyTrend.tvDropTempDay.text="平均温度"
                else mDataBinding.fortyTrend.tvDropTempDay.text= "${it.dropTempDay}天降温"
                if (it.rainDay== 0) mDataBinding.fortyTrend.tvRainDay.text="无雨雪天"
                else mDataBinding.fortyTrend.tvRainDay.text= "${it.rainDay}天降雨"
            }
        }
        // Tries the guide dialog once observers are set; it returns at once unless the point task
        // is enabled and pointDailyTask is set.
        showPointTipDialog()
    }

    /**
     * Must be assigned in initView before loadData, syncWeatherEvent or a day-item update touch
     * it, or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var mRecent15Adapter : Recent15WeatherAdapter


    override fun initView() {
        // 沉浸式状态栏，以标题视图为顶部栏
        ImmersionBar.with(this).titleBar(mDataBinding.tvTitle).init()
        mRecent15Adapter = Recent15WeatherAdapter(ArrayList())
        mDataBinding.rvRecent15.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        mDataBinding.rvRecent15.adapter = mRecent15Adapter
        // The tapped position is used as the day index, so the strip positions line up with the
        // indexes in weatherDailyBean's list.
        mRecent15Adapter.setOnItemClickListener { _, _, i ->
            mViewModel.loadDailyDetail(cityCode.toString(), longitude, latitude, i)
        }
        bindClickListeners()
        // Covers a task given through setCityInfo before the view existed, when setCityInfo skips
        // enabling it.
        if (pointDailyTask != null) mViewModel.setPointTaskEnabled(true)
        mDataBinding.fortyTrend.layoutFortyEntry.setBackgroundColor(Color.TRANSPARENT)
    }

    /** 更新广告容器可见性：登录用户显示并加载两个广告位，未登录隐藏 */
    private fun updateAdVisibility(){
        // The first slot reloads on each call, while the second loads only once (see
        // loadSecondFeedAd).
        if (LoginManager.isLoggedIn()) {
            mDataBinding.llAdContent.visibility = View.VISIBLE
            mDataBinding.llAdContent2.visibility = View.VISIBLE
            loadFirstFeedAd()
            loadSecondFeedAd()
        } else {
            mDataBinding.llAdContent.visibility = View.GONE
            mDataBinding.llAdContent2.visibility = View.GONE
        }
    }

    /** 登录用户调用 PointSecretManager 展示 */
    fun preloadAds() {
        if (LoginManager.isLoggedIn()) {
            PointSecretManager.get().showSecretAd(requireActivity(), ActionCallback())
        }
    }

    /** 设置城市信息及积分任务 */
    fun setCityInfo(city: String, code: Int, lon: String, lat: String, task: TaskCenterData.PointDailyTask?) {
        cityName = city
        cityCode = code
        longitude = lon
        latitude = lat
        pointDailyTask = task
        if (task != null && view != null) {
            // A non-null task turns the point task on (on a page not made yet, initView does). A null
            // task leaves the earlier enabled state unchanged.
            mViewModel.setPointTaskEnabled(true)
        }
    }

    override fun lazyLoadData() {}

    /**
     * The cache holds a HomeWeatherTotalData JSON string under the area id. An area id of 0, an
     * empty string or a null parse leaves the page unchanged.
     */
    override fun loadData() {
        super.loadData()
        val cacheKey = CityManager.getCurrentAreaId()
        if (cacheKey == 0) return
        val cacheStr = CacheUtil.getSharedPreferences(cacheKey.toString())
        if(!TextUtils.isEmpty(cacheStr)){
            var totalData= Gson().fromJson(cacheStr, HomeWeatherTotalData::class.java)
            if (totalData!=null) {
                // Replaces the whole bean, so the strip list starts empty before the items are
                // added.
                mViewModel.weatherDailyBean.value = WeatherDailyBeanV2()
                mViewModel.weatherDailyBean.value?.weatherDailyList = ArrayList()
                for(it in totalData.weatherHomeBean.weatherDailyList){
                    // Each strip item copies only morningSkyconNum from the cached day, and the
                    // full day comes later from loadDailyDetail.
                    var itemWeatherDailyBeanV2 = WeatherDailyBeanV2.ItemWeatherDailyBeanV2()
                    itemWeatherDailyBeanV2.morningSkyconNum = it.morningSkyconNum
                    mViewModel.weatherDailyBean.value?.weatherDailyList!!.add(itemWeatherDailyBeanV2)
                }
                mRecent15Adapter.setList(mViewModel.weatherDailyBean.value?.weatherDailyList)
                mViewModel.fortyTrendLiveData.value = totalData.fortyDayTrendBean
                // cityName comes from setCityInfo or the restored state, not from the cache.
                mDataBinding.tvTitle.text = cityName
                // 加载当日预报
                mViewModel.loadDailyDetail(cityCode.toString(), longitude, latitude, 1)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdSwitchEvent(event: AdSwitchEvent) {
        // Only the container visibility changes here; no ad is loaded.
        if (event.isOpen) {
            // 开启：显示广告容器
            ViewUtil.show(mDataBinding.llAdContent)
            ViewUtil.show(mDataBinding.llAdContent2)
            adVisible = true
        } else {
            // 关闭：隐藏广告容器
            ViewUtil.hide(mDataBinding.llAdContent)
            ViewUtil.hide(mDataBinding.llAdContent2)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Open dialogs are closed so none outlive the fragment.
        promptDialog?.dismiss()
        watchVideoDialog?.dismiss()
        goldDialog?.dismiss()
        firstAdView = null
        secondAdView = null
        // Frees every ad that either slot has loaded during this fragment's life.
        adManager.destroy(feedAds)
    }

    override fun onResume() {
        super.onResume()
        if (!hasRequestedPoint) {
            hasRequestedPoint = true
            preloadAds()
        }
        // 检测启动页刷新
        if (ReSplashHelper.isReSplash())
            return
        // This hard cast requires the host to be MainActivity. Any other host throws
        // ClassCastException.
        // 更新日期记录
        (activity as MainActivity).setLastResumeDate(DateUtil.getCurrentDate())

        // Runs on every resume that gets this far, so the guide can show again after returning to
        // the page.
        showPointTipDialog()

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The keys here must match those read in onViewStateRestored. The WeatherEvent is stored
        // as Serializable so its data can be replayed.
        outState.putSerializable("eventData",weatherEvent)
        outState.putInt("cityCode",cityCode)
        outState.putString("city",cityName)
        outState.putString("lon",longitude)
        outState.putString("lat",latitude)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // 恢复保存的城市信息与天气数据
        if (savedInstanceState != null) {
            cityName = savedInstanceState.getString("city","")
            // Falls back to 0 when the key is missing, the same value as a fresh field.
            cityCode = savedInstanceState.getInt("cityCode")
            longitude = savedInstanceState.getString("lon","")
            latitude = savedInstanceState.getString("lat","")
            // Replaying the saved event rebuilds the strip and asks again for day 1 without
            // waiting for a new event.
            weatherEvent = savedInstanceState.getSerializable("eventData") as WeatherEvent?
            weatherEvent?.let { syncWeatherEvent(it) }
        }
    }

    override fun regEvent(): Boolean {
        return true
    }
    /** 页面选中事件：选中第 1 页时更新广告容器显示状态 */
    @Subscribe
    fun pageSelectEvent(event: PageSelectEvent) {
        if (event.position == MainActivity.TAB_LINE) updateAdVisibility()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun syncWeatherEvent(event: WeatherEvent) {
        // Stored so onSaveInstanceState can save it.
        weatherEvent=event
        mViewModel.weatherDailyBean.value = WeatherDailyBeanV2()
        mViewModel.weatherDailyBean.value?.weatherDailyList = ArrayList()
        // Like loadData, each strip item keeps only morningSkyconNum from the event's day items.
        for(it in event.dailyItems()){
            var itemWeatherDailyBeanV2 = WeatherDailyBeanV2.ItemWeatherDailyBeanV2()
            itemWeatherDailyBeanV2.morningSkyconNum = it.morningSkyconNum
            mViewModel.weatherDailyBean.value?.weatherDailyList!!.add(itemWeatherDailyBeanV2)
        }
        mRecent15Adapter.setList(mViewModel.weatherDailyBean.value?.weatherDailyList)
        mViewModel.fortyTrendLiveData.value = event.fortyTrend()
        mDataBinding.tvTitle.text = cityName
        // 初始加载当日天气（1）
        mViewModel.loadDailyDetail(cityCode.toString(), longitude, latitude, 1)
    }

    /**
     * 金币金额提示弹窗
     */
    private fun showGoldChangeDialog(goldData: ReceiveGoldData) {
        // The dialog is kept in goldDialog so onDestroy can dismiss it.
        goldDialog = DialogHelper.showReceiveGoldDialog(
            activity = hostActivity(),
            activityName = "查看天气变化",
            data = goldData,
            onDouble = { dialog ->
                var isDone = false
                LoadingUtils.showLoadingDialog(requireActivity())
                AdRewardDialogFragment.getInstance().showAd(requireActivity(), object : AdRewardDialogFragment.Callback {
                    override fun onSuccess() {
                        dialog.dismiss();LoadingUtils.closeDialog()
                        if (isDone) return; isDone = true
                        // Success and error both close the dialog and ask for the double reward.
                        // Each answer opens a new gold dialog, which replaces the reference in
                        // goldDialog.
                        mViewModel.receiveDoublePoint(goldData.doublePointSecret) { showGoldChangeDialog(it) }
                    }
                    override fun onError(error: String) {
                        dialog.dismiss();LoadingUtils.closeDialog()
                        if (isDone) return; isDone = true
                        mViewModel.receiveDoublePoint(goldData.doublePointSecret) { showGoldChangeDialog(it) }
                    }
                })
            }
        )
    }

    /** 打开40日天气页面 */
    private fun openFortyWeather() {
        EventTracker.onEvent("fifteen_weather_life_index")
        // The extras carry the same four city fields that the detail requests use.
        val intent = Intent(requireContext(), FortyWeatherActivity::class.java).apply {
            putExtra("city", cityName)
            putExtra("code", cityCode)
            putExtra("lat", latitude)
            putExtra("lon", longitude)
        }
        requireContext().startActivity(intent)
    }

    /**
     * 显示积分提示弹窗
     */
    private fun showPointTipDialog() {
        if (!mViewModel.isPointTaskEnabled()) return
        // With no task set, the method stops before marking the task as started.
        val task = pointDailyTask ?: return

        // Marks the task as started and stores it, so later scrolls in bindClickListeners claim it
        // with receivePoint.
        mViewModel.setPointTaskStarted(true)
        mViewModel.setPointTask(task)
        // 再次确认积分任务仍处于开启状态
        if (!mViewModel.isPointTaskEnabled()) return

        promptDialog = DialogHelper.showTaskGuideDialog(
            activity = requireActivity(),
            content = "上滑查看“天气变化”\n即可获得金币",
        )
    }


    /** 加载第一个信息流广告 */
    private fun loadFirstFeedAd() {
        lastRefreshTime = SystemClock.elapsedRealtime()
        // Asks for one ad, full screen width and 150 dp tall, for the first container.
        adManager.loadFeedAd(ScreenUtil.getScreenWidth(requireActivity()), ScreenUtil.dp2px(requireContext(), 150f), 1, requireActivity(), object : AdManager.FeedAdListener {
            override fun onSuccess(ads: MutableList<TTFeedAd>?) {
                // A null or empty result, or one for a page already left, shows nothing; load errors
                // are ignored. Every loaded ad is kept, so onDestroy destroys them all.
                if (ads != null && ads.size > 0 && isAdded) {
                    feedAds.addAll(ads)
                    adManager.show(ads[0], mDataBinding.llAdContent, requireActivity(), BannerAdLoadCallback())
                }
            }
            override fun onError(message: String) {}
        })
    }

    /** 加载第二个信息流广告 */
    private fun loadSecondFeedAd() {
        // 已记录过加载时间则不再加载
        if (mDataBinding.llAdContent2.tag != null && mDataBinding.llAdContent2.tag as Long > 0L) return
        mDataBinding.llAdContent2.tag = SystemClock.elapsedRealtime()
        adManager.loadFeedAd(ScreenUtil.getScreenWidth(requireActivity()), ScreenUtil.dp2px(requireContext(), 150f), 1, requireActivity(), object : AdManager.FeedAdListener {
            override fun onSuccess(ads: MutableList<TTFeedAd>?) {
                // Unlike the first slot, this one shows in llAdContent2 with FeedAdLoadCallback.
                if (ads != null && ads.size > 0 && isAdded) {
                    feedAds.addAll(ads)
                    adManager.show(ads[0], mDataBinding.llAdContent2, requireActivity(), FeedAdLoadCallback())
                }
            }
            override fun onError(message: String) {}
        })
    }

    /** 显示观看完整视频弹窗，看完后打开40日天气页面 */
    private fun showWatchVideoDialog() {
        // The dialog is kept in watchVideoDialog so onDestroy can dismiss it.
        watchVideoDialog = DialogHelper.showRewardVideoDialog(requireActivity(), content = "观看完整视频，播放完成，就可以免费查看40日天气预报（当日有效）", yesText = "观看视频", onYesClick = {
            it.dismiss()
            EventTracker.onEvent("see_forty_reward")
            var isDone = false
            LoadingUtils.showLoadingDialog(requireActivity())
            AdRewardDialogFragment.getInstance().showAd(requireActivity(), object : AdRewardDialogFragment.Callback {
                override fun onSuccess() {
                    LoadingUtils.closeDialog()
                    if (isDone) return; isDone = true
                    // Both success and error open the page.
                    openFortyWeather()
                }
                override fun onError(error: String) {
                    LoadingUtils.closeDialog()
                    if (isDone) return; isDone = true
                    openFortyWeather()
                }
            })
        })
    }

    /** 绑定所有点击事件监听器（日期、40日天气、滚动领积分等） */
    private fun bindClickListeners() {
        // Taps do nothing until lunarBean has a value, then open the calendar at its year, month
        // and day.
        mDataBinding.layoutDate.setOnClickListener { val d = mViewModel.lunarBean.value ?: return@setOnClickListener; (requireActivity() as MainActivity).openCalendar(d.year, d.month, d.day) }
        // The VIP switch is read once, when the listeners are bound, so a later change to it does
        // not rebind the tap.
        if (AppSwitch.getInstance().isVipEnabled()) mDataBinding.layoutLunar.setOnClickListener { if (mViewModel.lunarBean.value != null) (requireActivity() as MainActivity).openVipPage() } else mDataBinding.layoutLunar.setOnClickListener { val d = mViewModel.lunarBean.value ?: return@setOnClickListener; (requireActivity() as MainActivity).openCalendar(d.year, d.month, d.day) }
        mDataBinding.fortyTrend.layoutFortyEntry.setOnClickListener {
            // 未登录用户不响应点击
            if (!LoginManager.isLoggedIn()) return@setOnClickListener
            // Members open the page with no video.
            if (LoginManager.isMember()) { openFortyWeather(); return@setOnClickListener }

            // The video dialog shows unless the cached "last_forty_time" equals today's date from
            // DateUtil.
            if (DateUtil.getCurrentDate() != CacheUtil.getSharedPreferences("last_forty_time")) {
                showWatchVideoDialog()
            } else {
                openFortyWeather()
            }
        }
        // 滚动时领取积分
        mDataBinding.scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
            if (v.getChildAt(0).measuredHeight - scrollY >= 100 && mViewModel.isPointTaskEnabled()) {
                // A started task is claimed as is. Otherwise, an earning user claims it with type
                // set to 4, which also changes the stored task.
                if (mViewModel.isPointTaskStarted()) {
                    mViewModel.receivePoint(mViewModel.pointTask()) { showGoldChangeDialog(it) }
                } else if (UserTimeUtil.isEarnUser()) {
                    mViewModel.pointTask().type = 4
                    mViewModel.receivePoint(mViewModel.pointTask()) { showGoldChangeDialog(it) }
                }
            }
        })
    }

    /** 第一个广告位的展示回调 */
    class BannerAdLoadCallback : AdManager.AdLoadCallback {
    }
    /** 第二个广告位的展示回调 */
    class FeedAdLoadCallback : AdManager.AdLoadCallback {
    }
    /** PointSecretManager 回调，不做处理 */
    class ActionCallback : PointSecretManager.Callback {
        override fun onSuccess() {}
        override fun onError(error: String) {}
    }

    companion object {
        /**
         * Starts with an empty arguments Bundle; city data comes later through setCityInfo.
         */
        fun newInstance() = WeatherLineFragment().apply {
            arguments = Bundle()
        }
    }
}
