/*
 * Shows air quality for a city passed in through the launching intent. loadData reads the city
 * name, numeric code, coordinates and an optional WeatherHomeBean, sets the title, and asks
 * AirQualityViewModel for the current reading and the hourly data. Observers set up in
 * initDataObserver write the reading into the text and icon views and send the hourly list to a
 * horizontal adapter. When the bean is present, a daily forecast list can switch between a
 * horizontal line chart and a vertical table, and tapping a day closes the page and posts a
 * PageEvent. The share button takes a screenshot with the feed ad hidden and opens ShareActivity.
 */
package com.jallenia.weather.ui.weatherdetail.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jallenia.ad.util.ReSplashHelper
import com.jallenia.base.data.bean.WeatherHomeBean
import com.jallenia.base.util.ViewUtil
import com.jallenia.weather.AdBaseActivity
import com.jallenia.weather.databinding.ActivityAirQualityBinding
import com.jallenia.weather.ui.share.ShareActivity
import com.jallenia.weather.ui.weather.adapter.RecentWeatherFormAdapterV2
import com.jallenia.weather.ui.weather.adapter.RecentWeatherLineAdapterV2
import com.jallenia.weather.ui.weatherdetail.adapter.AirQualityHourAdapter
import com.jallenia.weather.ui.weatherdetail.viewmodel.AirQualityViewModel
import com.szlkfn.zhkeweather.R
import org.greenrobot.eventbus.EventBus

import unnamed.AqiUtil
import unnamed.ClickTracker
import unnamed.DateUtil
import unnamed.PageEvent
import unnamed.ScreenshotHelper

//空气质量
class AirQualityActivity : AdBaseActivity<AirQualityViewModel, ActivityAirQualityBinding>() {
    /**
     * Assigned in loadData, but the hourly observer uses it, so reading it before loadData has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var lineHourAdapter: AirQualityHourAdapter
    /**
     * Both daily adapters stay null unless a WeatherHomeBean extra was passed.
     */
    private var lineAdapter: RecentWeatherLineAdapterV2? = null
    private var formAdapter: RecentWeatherFormAdapterV2? = null

    override fun getLayoutId(): Int = R.layout.activity_air_quality

    @SuppressLint("SetTextI18n")
    override fun initDataObserver() {
        //显示详情
        mViewModel.getCurrentDetailLiveData().observe(this) { detail ->
            with(mDataBinding) {
                tvAq.text = detail.aqi
                ivAq.setImageResource(AqiUtil.getAqiIconRes(detail.aqiEnum))
                tvAqState.text = AqiUtil.getAqiLevelText(detail.aqiEnum)
                tvUpdateTime.text = "${detail.updateTime}发布"
                tvShowContent.text = detail.aqiSuggestDesc

                tvPm25.text = detail.pm25
                tvPm10.text = detail.pm10
                tvSo2.text = detail.so2
                tvNo2.text = detail.no2
                tvCo.text = detail.co
                tvO3.text = detail.o3
            }
        }
        //每小时
        mViewModel.getHourLiveData().observe(this) { detail ->
            lineHourAdapter.apply {
                // The top bounds are set before setList, so they are already in place when the new
                // rows arrive.
                setMaxTop(detail.maxTop)
                setMinTop(detail.minTop)
                setList(detail.list)
            }
        }
    }

    override fun initView() {

        // The toolbar views come from the base module's layout, so they are found by id and not
        // through the binding.
        val ivBack = findViewById<ImageView>(com.jallenia.base.R.id.ivBack)
        val ivRight = findViewById<ImageView>(com.jallenia.base.R.id.ivRight)
        ViewUtil.show(ivRight)
        showFeedAd(mDataBinding.adContainer)
        ivBack.setOnClickListener {
            ClickTracker.trackClick(it)
            finish()
        }
        ivRight.setOnClickListener {
            ClickTracker.trackClick(it)
            //启动分享页
            mDataBinding.adContainer.visibility = View.GONE
            mHandler.postDelayed({
                ScreenshotHelper.capture(this)
                startActivity(Intent(this, ShareActivity::class.java))
                mDataBinding.adContainer.visibility = View.VISIBLE
            }, 500)

        }
    }

    @SuppressLint("SetTextI18n")
    override fun loadData() {
        val bundle = intent.extras
        val cityName = bundle?.getString("city")
        // If the "code" key is missing, Bundle.getInt returns 0. If there are no extras at all,
        // this is null. Both cases fail the check before the loads.
        val cityId = bundle?.getInt("code")
        val longitude = bundle?.getString("lon")
        val latitude = bundle?.getString("lat")
        // A missing extra gives null. An extra of another type would throw ClassCastException.
        val weatherHomeBean = bundle?.getSerializable("weatherHomeBean") as WeatherHomeBean?

        val tvTitle = findViewById<TextView>(com.jallenia.base.R.id.tvTitle)
        if (!cityName.isNullOrEmpty()) {
            // For example, city "Hangzhou" gives the title "Hangzhou空气质量".
            tvTitle.text = "${cityName}空气质量"
        } else {
            tvTitle.text = "空气质量"
        }

        //小时adapter
        lineHourAdapter = AirQualityHourAdapter(R.layout.item_line_hour_air_quality, null)
        with(mDataBinding) {
            rvHourList.layoutManager = LinearLayoutManager(this@AirQualityActivity, RecyclerView.HORIZONTAL, false)
            rvHourList.adapter = lineHourAdapter
        }

        // Both requests need a nonzero code and non-empty coordinates. Otherwise nothing is
        // requested and the detail views keep their layout defaults.
        if (cityId != null && cityId != 0 && !longitude.isNullOrEmpty() && !latitude.isNullOrEmpty()) {
            mViewModel.loadCurrentDetail(cityId.toString(), longitude, latitude)
            mViewModel.loadHourData(cityId.toString(), longitude, latitude)
        }

        if (weatherHomeBean != null) {
            bindWeatherHome(weatherHomeBean)
        }
    }

    private fun bindWeatherHome(bean: WeatherHomeBean) {
        // This flag lives only in this method. Its observer is tied to the activity lifecycle and
        // keeps it reachable.
        val isLineList = MutableLiveData<Boolean>()

        mDataBinding.ivSwitchForm.isSelected = true
        mDataBinding.ivSwitchLine.isSelected = false

        lineAdapter = RecentWeatherLineAdapterV2(ArrayList()).apply {
            this.setOnItemClickListener { _, _, _ ->
                finishAndShowFifteenDayWeather()
            }
        }
        formAdapter = RecentWeatherFormAdapterV2(ArrayList()).apply {
            this.setOnItemClickListener { _, _, _ ->
                finishAndShowFifteenDayWeather()
            }
        }

        // Each change replaces the layout manager and adapter. Line mode also passes the four
        // chart bounds, while table mode passes only the rows.
        isLineList.observe(this) { isLine ->
            if (isLine) {
                with(mDataBinding) {
                    rvDailyList.layoutManager = LinearLayoutManager(this@AirQualityActivity, RecyclerView.HORIZONTAL, false).apply {
                        initialPrefetchItemCount = 7
                    }
                    rvDailyList.adapter = lineAdapter
                }
                lineAdapter?.apply {
                    setMaxTop(bean.maxTop)
                    setMinTop(bean.minTop)
                    setMaxBottom(bean.maxBottom)
                    setMinBottom(bean.minBottom)
                    setList(bean.weatherDailyList)
                    notifyItemInserted(0)
                }
            } else {
                with(mDataBinding) {
                    rvDailyList.layoutManager = LinearLayoutManager(this@AirQualityActivity, RecyclerView.VERTICAL, false).apply {
                        initialPrefetchItemCount = 7
                    }
                    rvDailyList.adapter = formAdapter
                }
                formAdapter?.apply {
                    setList(bean.weatherDailyList)
                    notifyItemInserted(0)
                }
            }
        }

        mDataBinding.ivSwitchLine.setOnClickListener {
            ClickTracker.trackClick(it)
            // Each switch button hides itself and shows the other one. The legend is visible only
            // in line mode.
            mDataBinding.ivSwitchLine.visibility = View.GONE
            mDataBinding.ivSwitchForm.visibility = View.VISIBLE
            mDataBinding.lineModeLegend.visibility = View.VISIBLE
            isLineList.value = true
        }

        mDataBinding.ivSwitchForm.setOnClickListener {
            ClickTracker.trackClick(it)
            mDataBinding.ivSwitchLine.visibility = View.VISIBLE
            mDataBinding.ivSwitchForm.visibility = View.GONE
            mDataBinding.lineModeLegend.visibility = View.GONE
            isLineList.value = false
        }

        // 默认表格展示
        isLineList.value = false
        // performClick runs the table listener. That listener hides the table button, shows the
        // line button, hides the legend and records a click through ClickTracker.
        mDataBinding.ivSwitchForm.performClick()
    }

    // 关闭页面并发送事件
    private fun finishAndShowFifteenDayWeather() {
        // finish only schedules the close, so the event below is still posted.
        finish()
        EventBus.getDefault().post(PageEvent().apply {
            setType(1)
        })
    }

    override fun onResume() {
        super.onResume()
        // While ReSplashHelper reports a re-splash, the last resume date is not updated.
        if (ReSplashHelper.isReSplash()) return
        setLastResumeDate(DateUtil.getCurrentDate())
    }
}
