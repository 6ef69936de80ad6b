/*
 * Shows the time-avoid entries for one day in a list and, on the first resume of each activity
 * instance, an ad. loadAvoidList reads the "isCurr" and "ymd" extras from the launching intent,
 * gets the entries from TimeAvoidUtil and fills the RecyclerView's adapter. onResume records the
 * last resume date unless ReSplashHelper reports a re-splash.
 */
package com.jallenia.weather.ui.calendar.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.jallenia.ad.util.ReSplashHelper
import com.jallenia.weather.AdBaseActivity
import com.jallenia.weather.databinding.ActivityTimeAvoidDetailsBinding
import com.jallenia.weather.ui.calendar.adapter.TimeAvoidDetailsAdapter
import com.jallenia.weather.ui.calendar.viewmodel.LunarViewModel
import com.szlkfn.zhkeweather.R
import unnamed.AdManager
import unnamed.AppConfig
import unnamed.ClickTracker
import unnamed.DateUtil
import unnamed.TimeAvoidUtil

class TimeAvoidDetailsActivity : AdBaseActivity<LunarViewModel, ActivityTimeAvoidDetailsBinding>() {
    /**
     * Set on the first onResume so showAd runs once per instance; a recreated activity starts with
     * false again.
     */
    private var adShown = false


    override fun getLayoutId(): Int {
        return R.layout.activity_time_avoid_details
    }

    override fun initView() {
        loadAvoidList()
        initListener()
    }

    override fun initDataObserver() {

    }

    fun loadAvoidList() {
        val isCurr = intent.getBooleanExtra("isCurr", false)
        // A missing "ymd" extra is passed on as an empty string.
        val ymd = intent.getStringExtra("ymd") ?: ""
        val list = TimeAvoidUtil.getTimeAvoidList(isCurr, ymd)
        mDataBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter starts with no data; setList below fills it in one step.
        val adapter = TimeAvoidDetailsAdapter(R.layout.item_time_avoid_details, null)
        mDataBinding.recyclerView.adapter = adapter
        adapter.setList(list)
    }


    private fun initListener() {
        mDataBinding.ivBack.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            finish()
        }
    }


    fun showAd() {
        if (AppConfig.isAdOpen()) {
            // Result of the ad is ignored either way
            AdManager.getInstance().loadAndShow(this, object : AdManager.OnAdListener {
                override fun onFailure(error: String) {
                }

                override fun onSuccess() {
                }
            })
        }
    }


    override fun onResume() {
        super.onResume()
        if (!adShown) {
            adShown = true
            showAd()
        }
        // Returning here skips recording the resume date during a re-splash.
        if (ReSplashHelper.isReSplash()) {
            return
        }
        setLastResumeDate(DateUtil.getCurrentDate())
    }
}
