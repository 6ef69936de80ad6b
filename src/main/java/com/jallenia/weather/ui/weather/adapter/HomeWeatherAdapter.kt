/*
 * Renders the home screen as a multi-type list: convert sends each row by itemType to a bind
 * method that fills views from the shared totalData and wires clicks that start activities through
 * a MainActivity context. setTotalData should come before rows bind, since those binds skip their
 * content while totalData, or the part of it they read, is null. Three feed-ad slots are
 * FrameLayouts captured when their rows bind; refreshAds fills them through one FeedAdManager, and
 * hideAds and showAds toggle them. The trend row swaps line and form child adapters through a
 * LiveData observed by a LineSwitchCallback, and the news row adds an IDPWidget fragment once.
 */
package com.jallenia.weather.ui.weather.adapter

import android.content.Intent
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.dp.IDPWidget
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jallenia.ad.R as AdR
import com.jallenia.base.constants.Constants
import com.jallenia.base.data.bean.HomeWeatherItemData
import com.jallenia.base.data.bean.HomeWeatherTotalData
import com.jallenia.base.data.bean.LifeInfoBean
import com.jallenia.base.manager.LoginManager
import com.jallenia.base.util.LogUtil
import com.jallenia.base.util.MMKVUtil
import com.jallenia.base.util.TimeUtil
import com.jallenia.base.util.Utils
import com.jallenia.base.util.ViewUtil
import com.jallenia.weather.AdBaseActivity
import com.jallenia.weather.ui.calendar.activity.SmartLotActivity
import com.jallenia.weather.ui.city.activity.CompairCityActivity
import com.jallenia.weather.ui.earn.activity.PrizeDetailActivity
import com.jallenia.weather.ui.earn.activity.RemoveRedActivity
import com.jallenia.weather.ui.main.MainActivity
import com.jallenia.weather.ui.other.activity.AdVideoActivity
import com.jallenia.weather.ui.tool.activity.NewFeedBackActivity
import com.jallenia.weather.ui.weatherdetail.activity.AirQualityActivity
import com.jallenia.weather.ui.weatherdetail.activity.LifeDetailActivity
import com.jallenia.weather.ui.weatherdetail.activity.WeatherDetailActivity
import com.jallenia.weather.ui.weatherdetail.activity.WeatherWarningActivity
import com.jallenia.weather.ui.web.WebViewActivity
import com.szlkfn.zhkeweather.R
import com.umeng.analytics.MobclickAgent
import unnamed.AdConfigManager
import unnamed.AlmanacUtil
import unnamed.AppSwitch
import unnamed.ClickTracker
import unnamed.AdCloseEvent
import unnamed.EventTracker
import unnamed.FeedAdManager
import unnamed.LunarDateCache
import org.greenrobot.eventbus.EventBus
import unnamed.NewsWidgetFactory
import unnamed.ScreenUtil
import unnamed.ViewClickUtil
import unnamed.WeatherUtil

/**
 * Passes a null list to the base adapter, so rows are supplied later; childFragmentManager is used
 * only by bindNewsFeed to host the news fragment.
 */
class HomeWeatherAdapter(private val childFragmentManager: FragmentManager) :
    BaseMultiItemQuickAdapter<HomeWeatherItemData, BaseViewHolder>(null) {
    /**
     * Click handlers read this at click time, so a later setTotalData changes what they open even
     * before rows rebind; setting it alone redraws nothing.
     */
    private var totalData: HomeWeatherTotalData? = null
    /**
     * Line and form adapters are rebuilt on each trend bind and read back by LineSwitchCallback
     * through getLineAdapter and getFormAdapter.
     */
    private var lineAdapter: RecentWeatherLineAdapterV2? = null
    private var formAdapter: RecentWeatherFormAdapterV2? = null
    /**
     * The life and hourly adapters are also recreated on each bind of their rows; the fields keep
     * only the latest.
     */
    private var lifeAdapter: LifeStatusAdapter? = null
    private var hourAdapter: HourWeatherAdapter? = null
    /**
     * LiveData from the last trend bind, kept so the next bind can remove its observers before
     * replacing it.
     */
    private var trendSwitch: MutableLiveData<Boolean>? = null
    /**
     * Containers are captured from ad rows in bindAdContainer and stay null until that slot's row
     * has been bound.
     */
    private var topAdContainer: FrameLayout? = null
    /**
     * When non-null, the matching ad view is moved into its container on each bind of that slot.
     */
    private var topAdView: View? = null
    private var lifeAdContainer: FrameLayout? = null
    private var lifeAdView: View? = null
    private var newsAdContainer: FrameLayout? = null
    private var newsAdView: View? = null

    /**
     * elapsedRealtime in milliseconds when loadTopAd last started a request; 0 until the first
     * load.
     */
    private var lastAdTime: Long = 0
    /**
     * Replaced by each successful load from any of the three slots, so it holds the last batch
     * received.
     */
    private var adList: List<TTFeedAd> = ArrayList()
    /**
     * One manager serves all three slots and is also handed out by getAdManager.
     */
    private var adManager: FeedAdManager = FeedAdManager()
    /**
     * Once set, bindNewsFeed returns at once, so the news fragment is added at most once per
     * adapter, even when the row is recycled and bound again.
     */
    private var newsLoaded = false //是否已经加载过资讯布局


    /**
     * Type 1 serves three ad slots, and bindAdContainer tells them apart by item.position (1,
     * 4, 7).
     */
    init {
        addItemType(0, R.layout.item_weather_top) //头部布局
        addItemType(1, R.layout.item_tools_ad)//广告
        addItemType(2, R.layout.item_weather_time_weather) //当日逐小时天气
        addItemType(3, R.layout.item_weather_fifteen_weather) //多日天气预报
        addItemType(4, R.layout.item_weather_forty_weather) //40天温度降雨
        addItemType(5, R.layout.item_weather_life) //生活指数
        addItemType(6, R.layout.item_weather_news) //资讯布局
    }

    /**
     * Only stores the data; the caller must trigger a rebind for views to show it.
     */
    fun setTotalData(totalData: HomeWeatherTotalData?) {
        this.totalData = totalData
    }

    /**
     * Dispatches on itemType; a type outside 0 to 6 binds nothing and leaves the recycled views as
     * they were.
     */
    override fun convert(holder: BaseViewHolder, item: HomeWeatherItemData) {
        when (item.itemType) {
            0 -> {
                bindTopCard(holder)
            }

            1 -> {
                bindAdContainer(holder,item)
            }

            2 -> {
                bindHourly(holder)
            }

            3 -> {
                bindTrendSwitch(holder)
            }

            4 -> {
                bindTrendText(holder)
            }

            5 -> {
                bindLifeInfo(holder)
            }

            6 -> {
                bindNewsFeed(holder)
            }
        }
    }

    /**
     * Registers every click listener again on each bind, replacing the old ones, then fills the
     * current and two-day weather when totalData carries a weatherHomeBean.
     */
    private fun bindTopCard(holder: BaseViewHolder) {
        // Handlers here cast context to MainActivity, so a click inside any other host throws
        // ClassCastException.
        holder.getView<View>(R.id.quality_layout).setOnClickListener {
            ClickTracker.trackClick(it)
            EventTracker.onEvent("home_air_quality")
            openAirQuality()
        }
        holder.getView<View>(R.id.tv_compare).setOnClickListener {
            ClickTracker.trackClick(it)
            totalData?.selectPlace?.let { place ->
                (context as MainActivity).startActivity(Intent(context, CompairCityActivity::class.java)
                    .putExtra("areaName", place.areaName).putExtra("areaCode", place.areaId.toString()))
            }
        }
        holder.getView<View>(R.id.iv_feedback).setOnClickListener {
            ClickTracker.trackClick(it)
            EventTracker.onEvent("home_feedback")
            val intent = Intent(context, NewFeedBackActivity::class.java)
            (context as MainActivity).startActivity(intent)
        }
        holder.getView<View>(R.id.ll_to_line).setOnClickListener {
            ClickTracker.trackClick(it)
            EventTracker.onEvent("fifteen_weather_life_index")
            (context as MainActivity).showFifteenDayWeather()
        }

        //视屏广告
        holder.setGone(R.id.video_btn, true)
        if(!AdConfigManager.isShowAd()){
            holder.setGone(R.id.ad_layout, true)
            holder.setGone(R.id.ad_close_btn, true)
        }else {
            holder.setGone(R.id.ad_layout, true)
            holder.setGone(R.id.ad_close_btn, true)
        }
        if (LoginManager.isPaymentMember() || LoginManager.isTemporaryMember()) {
            holder.setVisible(R.id.ad_close_btn, false)
        }
        //是否今日已签到
        val lastSignInTime = MMKVUtil.get("last_sign_in_time", 0L) as Long
        // Hidden when the stored last sign-in time falls on today; the stored value defaults to 0
        // when it was never written.
        holder.setGone(R.id.sign_btn, TimeUtil.isToday(lastSignInTime))

        holder.getView<View>(R.id.sign_btn).setOnClickListener {
            //签到
            ClickTracker.trackClick(it)
            (context as MainActivity).openSignIn(true)
        }
        holder.getView<View>(R.id.luck_btn).setOnClickListener {
            //预测
            ClickTracker.trackClick(it)
            val intent = Intent(context, SmartLotActivity::class.java)
            (context as MainActivity).startActivity(intent)
        }
        // Outside full mode the prediction button is hidden; the reward switch check at the end
        // can hide it as well.
        if (!AppSwitch.getInstance()
                .isFullMode()
        ) {
            holder.getView<View>(R.id.luck_btn).visibility = View.GONE
        }
        holder.getView<View>(R.id.get_phone_btn).setOnClickListener {
            //奖品
            ClickTracker.trackClick(it)
            val intent = Intent(context, PrizeDetailActivity::class.java)
            (context as MainActivity).startActivity(intent)
        }
        holder.getView<View>(R.id.red_pack_btn).setOnClickListener {
            //领红包
            ClickTracker.trackClick(it)
            val intent = Intent(context, RemoveRedActivity::class.java)
            (context as MainActivity).startActivity(intent)
        }
        holder.getView<View>(R.id.video_btn).setOnClickListener {
        //看视频
        ClickTracker.trackClick(it)
        val intent = Intent(context, AdVideoActivity::class.java)
        (context as MainActivity).startActivity(intent)
        }

        // The close button only posts an AdCloseEvent on the default EventBus; its subscribers
        // decide what gets closed.
        holder.getView<View>(R.id.ad_close_btn).setOnClickListener {
            ClickTracker.trackClick(it)
            EventBus.getDefault()
                .post(AdCloseEvent())
        }
        holder.getView<View>(R.id.tv_temperature).setOnClickListener {
            ClickTracker.trackClick(it)
            openWeatherDetail()
        }
        holder.getView<TextView>(R.id.tv_notice).setOnClickListener {
            ClickTracker.trackClick(it)
            EventTracker.onEvent("home_lightning_warning")
            openWeatherWarning()
        }
        // Without a weatherHomeBean the whole data block is skipped, and the views keep their
        // previous text.
        totalData?.let {
            val weatherHomeBean = it.weatherHomeBean ?: return@let
            val realtimeData = weatherHomeBean.realtimeData
            holder.setText(R.id.tv_temperature, realtimeData.temperature)
            holder.setText(AdR.id.tv_desc, WeatherUtil.getSkyconDesc(realtimeData.skycon))
            holder.setText(R.id.tv_quality, WeatherUtil.getAqiDesc(realtimeData.aqiEnum))
            holder.setText(R.id.tv_weather_today, WeatherUtil.getSkyconDesc(realtimeData.skycon))
            // Example: windSpeed 3 gives "3级"; a speed of 0 or below shows "微风".
            val windLevel: String = if (realtimeData.windSpeed > 0) {
                realtimeData.windSpeed.toString() + "级"
            } else {
                "微风"
            }
            holder.setText(R.id.wind, realtimeData.windDirection)
            holder.setText(R.id.wind_level, windLevel)
            holder.setText(R.id.wet_level, realtimeData.humidity)
            //天气告警通知
            if (realtimeData.alertShortTitle.isEmpty()) {
                holder.setVisible(R.id.tv_notice, false)
            } else {
                holder.setVisible(R.id.tv_notice, true)
                holder.setText(R.id.tv_notice, realtimeData.alertShortTitle)
            }
            //降水预警信息
            if (TextUtils.isEmpty(realtimeData.skyconDescription)) {
                holder.setVisible(R.id.rl_rain_notice, false)
            } else {
                holder.setVisible(R.id.rl_rain_notice, true)
                holder.setText(R.id.tv_rain_status, realtimeData.skyconDescription)
            }

            //今明天气
            val weatherDailyList = it.weatherHomeBean?.weatherDailyList
            // Needs at least three entries: index 1 is read as today and index 2 as tomorrow, and
            // index 0 is not used here. With fewer entries, the two-day texts and the rain-notice
            // click are not set in this bind.
            if (weatherDailyList != null && weatherDailyList.size > 2) {
                val todayTemperature = weatherDailyList[1]
                val nextTemperature = weatherDailyList[2]
                val morningWeather = WeatherUtil.getSkyconDescByNum(nextTemperature.morningSkyconNum)
                val afternoonWeather = WeatherUtil.getSkyconDescByNum(nextTemperature.afternoonSkyconNum)
                // Example: morning 晴 and afternoon 多云 give "晴转多云"; equal halves show one word.
                val allWeather: String = if (morningWeather == afternoonWeather) {
                    morningWeather
                } else {
                    morningWeather + "转" + afternoonWeather
                }
                var todayTemp = ""
                // Example: min 12 and max 20 give "12/20°C"; min and max both 15 give "15°C".
                todayTemp = if (todayTemperature.minTemperature == todayTemperature.maxTemperature) {
                    todayTemperature.maxTemperature.toString() + "°C"
                } else {
                    todayTemperature.minTemperature.toString() + "/" + todayTemperature.maxTemperature + "°C"
                }
                var nextTemp = ""
                nextTemp = if (nextTemperature.minTemperature == nextTemperature.maxTemperature) {
                    nextTemperature.maxTemperature.toString() + "°C"
                } else {
                    nextTemperature.minTemperature.toString() + "/" + nextTemperature.maxTemperature + "°C"
                }
                holder.setText(R.id.tv_temperature_section, todayTemp)
                holder.setText(R.id.tv_weather_next, allWeather)
                holder.setText(R.id.tv_temperature_next, nextTemp)
                holder.setText(R.id.tv_quality_today, WeatherUtil.getAqiDesc(todayTemperature.airQuality))
                holder.setText(R.id.tv_quality_next, WeatherUtil.getAqiDesc(nextTemperature.airQuality))
                holder.setBackgroundResource(R.id.tv_quality_today, WeatherUtil.getAqiBackground(todayTemperature.airQuality))
                holder.setBackgroundResource(R.id.tv_quality_next, WeatherUtil.getAqiBackground(nextTemperature.airQuality))
                // Today's icon follows the realtime skycon, while tomorrow's icon uses only its
                // morning skycon.
                WeatherUtil.setSkyconIcon(holder.getView(R.id.today_icon), realtimeData.skycon)
                holder.setImageResource(R.id.tor_icon, WeatherUtil.getSkyconByNum(nextTemperature.morningSkyconNum).getIconRes())
                // rainNoticeListener is read at click time, so setRainNoticeListener may come
                // after binding; with none set, the tap does nothing.
                ViewClickUtil.setOnSingleClick(holder.getView(R.id.rl_rain_notice)) { rainNoticeListener?.onRainNoticeClick() }
            }
        }



        //隐藏签到、抽奖等入口
        if (!AppSwitch.getInstance()
                .isRewardEnabled()
        ) {
            // Runs last, so a disabled reward switch hides these four entries whatever the sign-in
            // and full-mode checks above decided.
            holder.getView<View>(R.id.sign_btn).visibility = View.GONE
            holder.getView<View>(R.id.luck_btn).visibility = View.GONE
            holder.getView<View>(R.id.get_phone_btn).visibility = View.GONE
            holder.getView<View>(R.id.red_pack_btn).visibility = View.GONE
        }
    }

    /**
     * 隐藏广告
     */
    fun hideAds() {
        // Slots whose rows have not been bound yet are null and skipped.
        topAdContainer?.let {
            ViewUtil.hide(it)
        }
        lifeAdContainer?.let {
            ViewUtil.hide(it)
        }
        newsAdContainer?.let {
            ViewUtil.hide(it)
        }
    }

    /**
     *  距离上次加载广告超过30秒时重新加载广告
     */
    fun refreshAds() {
        // Example: a load started at 100000 ms and a call at 125000 ms give 25000, below 30000, so
        // nothing loads. Only loadTopAd updates lastAdTime, so the three slots load together or
        // not at all. Each synchronized block locks on the adapter and only starts a request.
        if (SystemClock.elapsedRealtime() - lastAdTime >= 30 * 1000) {
            synchronized(this) { loadTopAd() }
            synchronized(this) { loadLifeAd() }
            synchronized(this) { loadNewsAd() }
        }
    }

    /**
     * 加载头部广告
     */
    private fun loadTopAd() {
        // Stamped when the request starts, not when it succeeds, so a failed load still holds off
        // the next refresh for 30 seconds.
        lastAdTime = SystemClock.elapsedRealtime()
        // context must be an AdBaseActivity, or this cast throws ClassCastException.
        val activity = context as AdBaseActivity<*, *>

        // Requests an ad sized to the full screen width and 150 dp tall, with the height converted
        // to pixels.
        adManager.loadFeedAd(ScreenUtil.getScreenWidth(activity),ScreenUtil.dp2px(activity,
            150f),
            1
            ,activity
            ,object : FeedAdManager.FeedAdCallback {
                override fun onSuccess(ads: List<TTFeedAd>?) {
                    // Null or empty results are ignored. Only the first ad is shown, into whatever
                    // topAdContainer holds when the response arrives, which may still be null.
                    if (ads?.isNotEmpty() == true) {
                        setAdList(ads)
                        adManager
                            .showFeedAd(
                                ads[0],
                                topAdContainer,
                                activity,
                                TopAdListener(this@HomeWeatherAdapter)
                            )
                    }
                }

                // Failures are dropped, and the slot keeps its current content.
                override fun onFailure(message: String?) {

                }
            })
    }

    /**
     * 绑定广告容器
     */
    private fun bindAdContainer(holder: BaseViewHolder, item: HomeWeatherItemData){
        // Captured again on every bind, so a recycled holder moves the slot field to the view now
        // on screen.
        val flContainer = holder.getView<FrameLayout>(R.id.ll_ad_content)
        when (item.position) {
            //顶部广告位
            1 -> {
                topAdContainer = flContainer

                // Runs only when a view for this slot already exists; otherwise the fresh
                // container keeps whatever its layout holds.
                topAdView?.let {
                    topAdContainer?.apply {
                        removeAllViews()
                        // A View that already has a parent cannot be added again (addView throws
                        // IllegalStateException), so it is detached from the old container first.
                        ViewUtil.removeFromParent(it)
                        addView(it)
                        ViewUtil.show(this)
                    }
                }
            }

            4->{//生活指数广告位
                lifeAdContainer = flContainer
                // Same moving of the ad view as the top slot, for the life-index slot.
                lifeAdView?.let {
                    lifeAdContainer?.apply {
                        removeAllViews()
                        ViewUtil.removeFromParent(it)
                        addView(it)
                        ViewUtil.show(this)
                    }
                }
            }

            7->{//资讯广告位
                newsAdContainer = flContainer
                // Same moving of the ad view as the top slot, for the news slot.
                newsAdView?.let {
                    newsAdContainer?.apply {
                        removeAllViews()
                        ViewUtil.removeFromParent(it)
                        addView(it)
                        ViewUtil.show(this)
                    }
                }
            }
        }
    }

    /**
     * 绑定折线/表格切换布局
     */
    private fun bindTrendSwitch(holder: BaseViewHolder){
        // Leads to the fifteen-day weather, like the item clicks of both child adapters set below.
        holder.getView<TextView>(R.id.rl_to_detail).setOnClickListener {
            ClickTracker.trackClick(it)
            EventTracker.onEvent("fifteen_weather_life_index")
            (context as MainActivity).showFifteenDayWeather()
        }
        // Each bind creates fresh line and form adapters and a new LiveData, and drops the last
        // bind's observer. It is tied to the activity's lifecycle, so context must be a LifecycleOwner.
        totalData?.let {
            val weatherHomeBean = it.weatherHomeBean
            if (weatherHomeBean != null) {
                // Unhooks the previous bind's callback first, so an old holder stops reacting to
                // switches.
                trendSwitch?.removeObservers(context as LifecycleOwner)
                val lineSwitch: MutableLiveData<Boolean> = MutableLiveData<Boolean>().also { trendSwitch = it }
                // The initial state marks the form tab selected and the line tab not.
                holder.getView<TextView>(R.id.tv_select_form)
                    .isSelected = true
                holder.getView<TextView>(R.id.tv_select_line)
                    .isSelected = false
                // Created empty; LineSwitchCallback fills them with the daily list when the switch
                // emits.
                lineAdapter = RecentWeatherLineAdapterV2(ArrayList())
                lineAdapter!!.setOnItemClickListener(
                    { adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
                        EventTracker.onEvent("fifteen_weather_life_index")
                        (context as MainActivity).showFifteenDayWeather()
                    })
                formAdapter = RecentWeatherFormAdapterV2(ArrayList())
                formAdapter!!.setOnItemClickListener { adapter, view, position -> EventTracker.onEvent("fifteen_weather_life_index")
                    (context as MainActivity).showFifteenDayWeather() }
                // Tied to this bind's holder and bean. Each emission calls bindLineSwitch, which
                // reads whichever line and form adapters are in the fields at that moment.
                lineSwitch.observe(context as LifecycleOwner,
                    object : LineSwitchCallback(holder, this@HomeWeatherAdapter, weatherHomeBean) {
                        override fun invoke(flag: Boolean) {
                            bindLineSwitch(flag)
                        }
                    })
                holder.getView<TextView>(R.id.tv_select_line)
                    .setOnClickListener { view: View ->
                        ClickTracker.trackClick(view)
                        showLineList(holder, lineSwitch, view)
                    }
                holder.getView<TextView>(R.id.tv_select_form)
                    .setOnClickListener { view: View ->
                        ClickTracker.trackClick(view)
                        showFormList(holder, lineSwitch, view)
                    }
                // Sets form mode, then performClick runs showFormList, which sets false again; the
                // observer receives false and builds the vertical form list.
                lineSwitch.value = false
                holder.getView<TextView>(R.id.tv_select_form).performClick()
            }
        }
    }

    /**
     * 绑定40天趋势文本
     */
    private fun bindTrendText(holder: BaseViewHolder){
        totalData?.let {
            // Picks one of four texts. Both counts at 0 give "平均温度" plus avgTemp; drop 3 and up 5
            // give "3天降温/5天升温"; when only one count is non-zero, just that count is shown.
            it.fortyDayTrendBean?.let { item->
                if (item.dropTempDay == 0 && item.upTempDay == 0) {
                    holder.setText(R.id.tv_temperature_trend, "平均温度" + item.avgTemp)
                } else if (item.dropTempDay != 0 && item.upTempDay != 0) {
                    holder.setText(
                        R.id.tv_temperature_trend,
                        item.dropTempDay.toString() + "天降温/" + item.upTempDay + "天升温"
                    )
                } else if (item.dropTempDay != 0 && item.upTempDay == 0) {
                    holder.setText(
                        R.id.tv_temperature_trend,
                        item.dropTempDay.toString() + "天降温"
                    )
                } else if (item.upTempDay != 0 && item.dropTempDay == 0) {
                    holder.setText(
                        R.id.tv_temperature_trend,
                        item.upTempDay.toString() + "天升温"
                    )
                }
                // Example: rainDay 0 shows "无雨雪天", and rainDay 4 shows "4天降雨".
                if (item.rainDay == 0) {
                    holder.setText(R.id.tv_rain_trend, "无雨雪天")
                } else {
                    holder.setText(R.id.tv_rain_trend, item.rainDay.toString() + "天降雨")
                }
            }
        }
    }

    /**
     * 生活指数状态
     */
    private fun bindLifeInfo(holder: BaseViewHolder) {
        // Reads lunarDate at click time and opens the calendar on its year, month and day; a null
        // lunarDate makes the click do nothing.
        holder.getView<View>(R.id.ll_life_calendar)
            .setOnClickListener { v: View ->
                ClickTracker.trackClick(v)
                val lunarDate = totalData?.lunarDate ?: return@setOnClickListener
                (context as MainActivity).openCalendar(lunarDate.year, lunarDate.month, lunarDate.day)
            }
        // Full mode opens the lunar calendar screen; otherwise the lunar entry behaves like the
        // calendar entry above.
        if (AppSwitch.getInstance()
                .isFullMode()) {
            holder.getView<View>(R.id.ll_life_lunar)
                .setOnClickListener { view: View ->
                    ClickTracker.trackClick(view)
                    (context as MainActivity).openLunarCalendar()
                }
        } else {
            holder.getView<View>(R.id.ll_life_lunar)
                .setOnClickListener { view: View ->
                    ClickTracker.trackClick(view)
                    val lunarDate = totalData?.lunarDate ?: return@setOnClickListener
                    (context as MainActivity).openCalendar(lunarDate.year, lunarDate.month, lunarDate.day)
                }
        }
        totalData?.let { l->
            val weatherHomeBean = l.weatherHomeBean
            if (weatherHomeBean != null) {
                val realtimeData = weatherHomeBean.realtimeData
                // The date texts, the adapter and the list edits below all need realtimeData and
                // are skipped without it.
                if (realtimeData != null) {
                    totalData?.let {
                        val lunarDate = totalData?.lunarDate
                        if (lunarDate != null) {
                            // Caches the date on every bind, before the date texts are written.
                            LunarDateCache.update(lunarDate)
                            val lifeInfo = holder.getView<View>(R.id.life_info)
                            val tvDate = lifeInfo.findViewById<TextView>(R.id.tv_date)
                            // Example: month 3, day 8 shows "3月8日"; the lunar line joins
                            // lunarMonth and lunarDay with no separator.
                            tvDate.text = lunarDate.month.toString() + "月" + lunarDate.day + "日"
                            val tvDateLunar = lifeInfo.findViewById<TextView>(R.id.tv_date_lunar)
                            tvDateLunar.text = lunarDate.lunarMonth.toString() + lunarDate.lunarDay
                            val tvYi = lifeInfo.findViewById<TextView>(R.id.tv_yi)
                            tvYi.text = AlmanacUtil.formatItems(lunarDate.yi)
                            val tvJi = lifeInfo.findViewById<TextView>(R.id.tv_ji)
                            tvJi.text = AlmanacUtil.formatItems(lunarDate.ji)
                        }
                    }
                    lifeAdapter = LifeStatusAdapter(ArrayList())
                    val lifeInfo = holder.getView<View>(R.id.life_info)
                    val recycleLife = lifeInfo.findViewById<RecyclerView>(R.id.recycle_life)
                    // recycle_life sits inside the life_info view and is laid out as a 4-column
                    // grid.
                    val gridLayoutManager = GridLayoutManager(holder.itemView.context, 4)
                    recycleLife.layoutManager = gridLayoutManager
                    // Looks up lifeList from totalData at click time, so the position matches the
                    // extended and trimmed list set below. Web entries log their umengKey event
                    // when it is present and open WebViewActivity with webUrl; other entries open
                    // the detail screen only when brief is non-empty.
                    lifeAdapter!!.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>?, view: View, position: Int ->
                        val lifeList = totalData?.weatherHomeBean?.realtimeData?.lifeList
                        if (lifeList.isNullOrEmpty()) return@setOnItemClickListener
                        val lifeInfoBean = lifeList[position]
                        if (lifeInfoBean.isWebPage) {
                            val umengKey = lifeInfoBean.umengKey
                            if (!TextUtils.isEmpty(umengKey)) {
                                MobclickAgent.onEvent(Utils.getApp(), umengKey)
                            }
                            val intent = Intent(context, WebViewActivity::class.java)
                            intent.putExtra("url", lifeInfoBean.webUrl)
                            (context as MainActivity).startActivity(intent)
                        } else if (!TextUtils.isEmpty(lifeInfoBean.brief)) {
                            openLifeDetail(lifeInfoBean.umengKey)
                        }
                    }
                    recycleLife.adapter = lifeAdapter
                    // 追加网页类生活指数 (once: the list is shared, and a row is bound again on scrolling)
                    if (realtimeData.lifeList.none { it.isWebPage }) for (i in Constants.LIFE_WEB_URL.indices) {
                        // Each LIFE_WEB_URL item becomes one web entry appended after the entries
                        // already in the list.
                        val lifeInfoBean = LifeInfoBean()
                        lifeInfoBean.webUrl = Constants.LIFE_WEB_URL[i]
                        lifeInfoBean.isWebPage = true
                        realtimeData.lifeList.add(lifeInfoBean)
                    }
                    // 配置umeng key
                    for (i in Constants.LIFE_UMENG_KEY.indices) {
                        // Keys are assigned by index from 0, so lifeList must hold at least as
                        // many entries as LIFE_UMENG_KEY, or this throws
                        // IndexOutOfBoundsException. Entries beyond that length keep their own
                        // key.
                        realtimeData.lifeList[i].umengKey = Constants.LIFE_UMENG_KEY[i]
                    }
                    // 只保留前4项
                    if (!AppSwitch.getInstance()
                            .isFullMode()) {
                        // subList(4, size) throws when the list has fewer than 4 entries; the
                        // catch logs it and the list stays as it was. The trim edits the shared
                        // lifeList, so it persists for later binds and clicks; for example, 10
                        // entries keep indices 0 to 3.
                        try {
                            val removeLifes =
                                realtimeData.lifeList.subList(4, realtimeData.lifeList.size)
                            realtimeData.lifeList.removeAll(removeLifes)
                        } catch (e: Exception) {
                            LogUtil.e(e)
                        }
                    }
                    lifeAdapter!!.setList(realtimeData.lifeList)
                    lifeAdapter!!.notifyItemInserted(0)
                }
            }
        }
    }

    /**
     * 绑定逐小时天气
     */
    private fun bindHourly(holder: BaseViewHolder){
        // Rebuilds the adapter and layout manager on every bind; a tap on any hour opens the air
        // quality screen.
        totalData?.let {
            val weatherHomeBean = it.weatherHomeBean
            if (weatherHomeBean != null) {
                hourAdapter = HourWeatherAdapter(ArrayList())
                hourAdapter!!.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
                    EventTracker.onEvent("home_air_quality")
                    openAirQuality()
                }
                val hourWeatherList = holder.getView<RecyclerView>(R.id.recycle_time_weather)
                val layoutManager = LinearLayoutManager(holder.itemView.context)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                // Horizontal scrolling, with 7 items prefetched when this nested list first comes
                // into view.
                layoutManager.initialPrefetchItemCount = 7
                hourWeatherList.layoutManager = layoutManager
                holder.getView<RecyclerView>(R.id.recycle_time_weather).adapter = hourAdapter
                hourAdapter!!.setList(weatherHomeBean.hourlyList)
                hourAdapter!!.notifyItemInserted(0)
            }
        }
    }

    /**
     * 绑定资讯布局
     */
    private fun bindNewsFeed(holder: BaseViewHolder){
        if (newsLoaded) {
            return
        }
        val widget: IDPWidget = NewsWidgetFactory.createNewsWidget()
        val newsItemView: View = holder.itemView
        val transaction = childFragmentManager.beginTransaction()
        //add方式添加infoflow，需要保证newsItemView 为Attach状态或等待被Attach
        if (ViewCompat.isAttachedToWindow(newsItemView)) {
            // Already attached: the transaction is committed asynchronously right away.
            transaction.add(R.id.news, widget.fragment).commitAllowingStateLoss()
        } else {
            // Not yet attached: AttachListener commits this same transaction synchronously on the
            // first attach, then unregisters itself.
            newsItemView.addOnAttachStateChangeListener(
                AttachListener(
                    newsItemView,
                    transaction,
                    widget
                )
            )
        }
        // Set even when the commit is deferred, so binding again before the attach does not begin
        // a second transaction.
        newsLoaded = true

    }

    /**
     * 展示折线图
     */
    private fun showLineList(
        holder: BaseViewHolder,
        lineSwitch: MutableLiveData<Boolean>,
        view: View?
    ) {
        // Line mode: the line tab hides, the form tab shows as the way back, and the true value
        // makes LineSwitchCallback load the horizontal line adapter.
        holder.setVisible(R.id.tv_select_form, true)
        holder.setGone(R.id.tv_select_line, true)
        holder.setVisible(R.id.line_layout, true)
        lineSwitch.value = true
    }

    /**
     * 展示列表表格
     */
    private fun showFormList(
        holder: BaseViewHolder,
        lineSwitch: MutableLiveData<Boolean>,
        view: View?
    ) {
        // Form mode mirrors showLineList: the form tab and line_layout go, the line tab returns,
        // and false loads the vertical form adapter.
        holder.setGone(R.id.tv_select_form, true)
        holder.setVisible(R.id.tv_select_line, true)
        holder.setGone(R.id.line_layout, true)
        lineSwitch.value = false
    }

    /**
     * Without a selected place nothing opens; areaId is passed unchanged under "code".
     */
    private fun openWeatherWarning() {
        val selectPlace = totalData?.selectPlace
        selectPlace?.let {
            val intent = Intent(context, WeatherWarningActivity::class.java)
            intent.putExtra("city", it.areaName)
            intent.putExtra("code", it.areaId)
            intent.putExtra("lat", it.lat)
            intent.putExtra("lon", it.lon)
            (context as MainActivity).startActivity(intent)
        }
    }

    /**
     * Also passes the current weatherHomeBean; without a selected place it does nothing.
     */
    fun openAirQuality() {
        val intent = Intent(context, AirQualityActivity::class.java)
        val selectPlace = totalData?.selectPlace
        if (selectPlace != null) {
            intent.putExtra("city", selectPlace.areaName)
            intent.putExtra("code", selectPlace.areaId)
            intent.putExtra("lat", selectPlace.lat)
            intent.putExtra("lon", selectPlace.lon)
            intent.putExtra("weatherHomeBean", totalData?.weatherHomeBean)
            (context as MainActivity).startActivity(intent)
        }
    }

    /**
     * Unlike the warning, air quality and detail screens, this one gets areaId as a String, and
     * the event is logged only when a place exists; type is the umengKey of the tapped life entry.
     */
    private fun openLifeDetail(type: String?) {
        val selectPlace = totalData?.selectPlace
        if (selectPlace != null) {
            EventTracker.onEvent("home_life_index")
            val intent = Intent(context, LifeDetailActivity::class.java)
            intent.putExtra("areaName", selectPlace.areaName)
            intent.putExtra("code", selectPlace.areaId.toString())
            intent.putExtra("lat", selectPlace.lat)
            intent.putExtra("lon", selectPlace.lon)
            intent.putExtra("lifeIndexType", type)
            intent.putExtra("tem",
                totalData?.weatherHomeBean?.realtimeData?.temperature)
            (context as MainActivity).startActivity(intent)
        }
    }

    /**
     * Logs home_weather_details and opens the detail screen for the selected place; without one,
     * the tap does nothing.
     */
    fun openWeatherDetail() {
        val selectPlace = totalData?.selectPlace
        if (selectPlace != null) {
            EventTracker.onEvent("home_weather_details")
            val intent = Intent(context, WeatherDetailActivity::class.java)
            intent.putExtra("city", selectPlace.areaName)
            intent.putExtra("code", selectPlace.areaId)
            intent.putExtra("lat", selectPlace.lat)
            intent.putExtra("lon", selectPlace.lon)
            (context as MainActivity).startActivity(intent)
        }
    }


    /**
     * 显示广告
     */
    fun showAds() {
        // Shows only slots that are already bound; it loads nothing.
        topAdContainer?.let {
            ViewUtil.show(it)
        }
        lifeAdContainer?.let {
            ViewUtil.show(it)
        }
        newsAdContainer?.let {
            ViewUtil.show(it)
        }
    }

    /**
     * 加载生活指数广告
     */
    private fun loadLifeAd(){
        // Same request as loadTopAd, but for the life slot, and it leaves lastAdTime unchanged.
        val activity = context as AdBaseActivity<*, *>
        adManager.loadFeedAd(ScreenUtil.getScreenWidth(activity),
            ScreenUtil.dp2px(activity, 150f),
            1
            ,activity
            ,object : FeedAdManager.FeedAdCallback {
                override fun onSuccess(ads: List<TTFeedAd>?) {
                    if (ads?.isNotEmpty() == true) {
                        setAdList(ads)
                        adManager.showFeedAd(
                            ads[0],
                            lifeAdContainer,
                            activity,
                            LifeAdListener(this@HomeWeatherAdapter)
                        )
                    }

                }

                override fun onFailure(message: String?) {

                }
            })
    }

    /**
     * 加载资讯后 广告
     */
    private fun loadNewsAd(){
        // Same as loadLifeAd, for the news slot; the ad goes into whatever newsAdContainer holds
        // when the response arrives.
        val activity = context as AdBaseActivity<*, *>
        adManager.loadFeedAd(ScreenUtil.getScreenWidth(activity),
            ScreenUtil.dp2px(activity, 150f),
            1
            ,activity
            ,object : FeedAdManager.FeedAdCallback {
                override fun onSuccess(ads: List<TTFeedAd>?) {
                    if (ads?.isNotEmpty() == true) {
                        setAdList(ads)
                        adManager.showFeedAd(
                            ads[0],
                            newsAdContainer,
                            activity,
                            NewsAdListener(this@HomeWeatherAdapter)
                        )
                    }

                }

                override fun onFailure(message: String?) {

                }
            })
    }

    /**
     * Accessors for the shared manager and the three captured containers; the containers are null
     * until their rows bind.
     */
    fun getAdManager(): FeedAdManager {
        return adManager
    }

    fun getTopAdContainer(): FrameLayout? {
        return topAdContainer
    }

    fun getLifeAdContainer(): FrameLayout? {
        return lifeAdContainer
    }

    fun getNewsAdContainer(): FrameLayout? {
        return newsAdContainer
    }

    /**
     * LineSwitchCallback reads these on each emission, so they return whatever the latest trend
     * bind created.
     */
    fun getLineAdapter(): RecentWeatherLineAdapterV2? {
        return lineAdapter
    }

    fun getFormAdapter(): RecentWeatherFormAdapterV2? {
        return formAdapter
    }

    /**
     * Called from each load's success path with the received list.
     */
    fun setAdList(adList: List<TTFeedAd>) {
        this.adList = adList
    }

    /**
     * Optional; it is read only when the rain notice is tapped.
     */
    private var rainNoticeListener: RainNoticeListener? = null

    fun setRainNoticeListener(rainNoticeListener: RainNoticeListener) {
        this.rainNoticeListener = rainNoticeListener
    }
    /**
     * A fun interface, so callers can pass a lambda.
     */
    fun interface RainNoticeListener {
        fun onRainNoticeClick()
    }
}
