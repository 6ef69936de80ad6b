/*
 * Shows the weather for one saved address as a vertical list of eight cards, and adds a spoken
 * forecast, a 40-day unlock and gold-reward dialogs. loadData reads the address from the arguments
 * and asks the view model to load it. The home-data observer then stores the result in
 * weatherHomeBean, repaints the background, posts a LoadWeatherEvent and rebinds the cards. For
 * audio, playWeatherAudio builds the forecast text and either replays the file at audioPath or
 * requests speech synthesis. The ttsData observer decodes the reply into that file and calls
 * playAudio, which mixes it with bundled background music in a SoundPool. weatherHomeBean must be
 * delivered before the audio or weather-event methods run, and the view model's isAudioPlaying
 * flag decides whether a tap starts or stops playback.
 */
package com.jallenia.weather.ui.weather.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jallenia.base.data.bean.HomeWeatherItemData
import com.jallenia.base.data.bean.MyAddressBean
import com.jallenia.base.data.bean.ReceiveGoldData
import com.jallenia.base.data.bean.TaskCenterData
import com.jallenia.base.data.bean.WeatherHomeBean
import com.jallenia.base.manager.LoginManager
import com.jallenia.base.util.CacheUtil
import com.jallenia.base.util.FileUtil
import com.jallenia.base.util.LoadingUtils
import com.jallenia.base.util.LogUtil
import com.jallenia.base.util.MMKVUtil
import com.jallenia.base.util.ToastUtil
import com.jallenia.base.util.UserTimeUtil
import com.jallenia.base.util.Utils
import com.jallenia.weather.base.AdBaseFragment
import com.jallenia.weather.databinding.FragmentNewWeatherBinding
import com.jallenia.weather.ui.weather.adapter.HomeWeatherAdapter
import com.jallenia.weather.ui.weather.viewmodel.NewWeatherViewModel
import com.google.gson.Gson
import com.szlkfn.zhkeweather.R
import com.umeng.analytics.MobclickAgent

import java.io.File
import java.io.FileOutputStream
import java.util.Base64

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AdRewardDialogFragment
import unnamed.AdSwitchEvent
import unnamed.CurrentWeatherHolder
import unnamed.DateUtil
import unnamed.DialogHelper
import unnamed.DoubleSignSuccessEvent
import unnamed.LoadWeatherEvent
import unnamed.ClickTracker
import unnamed.WeatherChangeEvent
import unnamed.WeatherUtil

class NewWeatherFragment : AdBaseFragment<NewWeatherViewModel, FragmentNewWeatherBinding>() {

    /**
     * Stores the address as a Serializable under the key "address", the same key loadData reads
     * back, so instances must come from here for loadData's non-null assertion to hold.
     */
    companion object Factory {
        fun create(address: MyAddressBean.ItemAddressBean): NewWeatherFragment {
            return NewWeatherFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("address", address)
                }
            }
        }
    }

    /**
     * Built in initView; until then the public ad and refresh methods that go through it do
     * nothing.
     */
    private var adapter: HomeWeatherAdapter? = null

    private var vipDialog: Dialog? = null
    /**
     * Each field keeps the last dialog shown by its flow; every new show replaces the reference.
     */
    private var goldDialog: Dialog? = null

    private var taskDialog: Dialog? = null

    // 音频播放
    private var soundPool: SoundPool? = null
    /**
     * Looked up again from the fragment view before each use, so it is null whenever the view is
     * gone or holds no ivAudio.
     */
    private var audioView: LottieAnimationView? = null
    /**
     * Set only by the home-data observer; playWeatherAudio and postWeatherEvent read it directly,
     * while notifyWeatherReady checks isInitialized first.
     */
    private lateinit var weatherHomeBean: WeatherHomeBean
    /**
     * Stream ids returned by SoundPool.play, kept so a second tap can stop the running streams.
     */
    private var bgAudioStreamId: Int? = null
    private var audioStreamId: Int? = null
    private var selectedAddress: MyAddressBean.ItemAddressBean? = null
    /**
     * Eight placeholder items (positions 0 to 7) filled in initAdapter; the cards read their data
     * from setTotalData, not from these items.
     */
    private val homeItems = ArrayList<HomeWeatherItemData>()

    /**
     * Runs stopAudioTask; playWeatherAudio clears everything posted here when the user stops
     * playback.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Single file, overwritten by every new synthesis and read by playAudio for both loading and
     * measuring its length.
     */
    private val audioPath = Utils.getApp().getExternalFilesDir("/Download/")
        ?.path + "/audio/weatherforecast.mp3"
    private val gson by lazy { Gson() }

    override fun getLayoutId(): Int = R.layout.fragment_new_weather

    override fun initDataObserver() {
        mViewModel.onHomeWeatherTotalDataLiveData.observe(this) {
            // Hides the spinner as soon as data arrives, which may be before refreshWeather's
            // 3-second timeout.
            mDataBinding.swipeRefreshLayout.isRefreshing = false
            weatherHomeBean = it.weatherHomeBean
            WeatherUtil.showWeatherBackground(mDataBinding.ivBgTop, mDataBinding.ivBgTopImg, weatherHomeBean.realtimeData.skycon)
            /** 更新添加城市的数据*/
            selectedAddress?.let { bean ->
                EventBus.getDefault().post(LoadWeatherEvent(bean.areaId))
            }
            // Only positions 0 and 2 to 6 are notified; positions 1 and 7 keep their current
            // binding after a data change.
            adapter?.setTotalData(it)
            // 局部刷新部分卡片
            adapter?.apply {
                notifyItemChanged(0)
                notifyItemChanged(2)
                notifyItemChanged(3)
                notifyItemChanged(4)
                notifyItemChanged(5)
                notifyItemChanged(6)
            }
        }

        // The payload is base64 text; the observer starts the looping play icon, writes the
        // decoded bytes over the file at audioPath, then starts playback.
        mViewModel.ttsData.observe(this) { mString ->
            audioView = view?.findViewById(R.id.ivAudio)
            audioView?.apply {
                cancelAnimation()
                // 设置动画文件（json 或 xml）
                setAnimation("json/weather_play_icon.json")

                // 设置是否循环播放
                repeatCount = LottieDrawable.INFINITE

                // 开始播放
                playAnimation()
            }
            var fileOutputStream: FileOutputStream? = null
            if (FileUtil.createOrExistsFile(audioPath)) {
                fileOutputStream = FileOutputStream(audioPath)
            } else
                LogUtil.e("create $audioPath failed!")

            // The MIME decoder ignores line breaks and other non-alphabet characters, so wrapped
            // base64 decodes without error.
            val base64AudioData = Base64.getMimeDecoder().decode(mString)
            fileOutputStream?.write(base64AudioData)
            fileOutputStream?.close()

            // Runs after the file is written and closed, so the SoundPool and the duration probe
            // read the new audio.
            playAudio()
        }
    }

    /** 关闭广告 */
    fun hideAds() {
        adapter?.hideAds()
    }

    override fun initView() {
        //设置下拉刷新的按钮的颜色
        mDataBinding.swipeRefreshLayout.setColorSchemeResources(com.jallenia.base.R.color.colorPrimary)
        // The spinner stays on from first display until the observer or refreshWeather turns it
        // off.
        mDataBinding.swipeRefreshLayout.isRefreshing = true
        initAdapter() //初始化外层recyclerView
        setupListeners()
    }

    override fun loadData() {
        // updateCityAddress only triggers the load; the result comes back through
        // onHomeWeatherTotalDataLiveData.
        selectedAddress = arguments?.get("address") as MyAddressBean.ItemAddressBean?
        mViewModel.updateCityAddress(selectedAddress!!)

        startMemberTimer()
    }

    /**
     * Switches this page to another address; the observer later posts a LoadWeatherEvent with the
     * new areaId.
     */
    fun updateAddress(address: MyAddressBean.ItemAddressBean) {
        selectedAddress = address
        mViewModel.updateCityAddress(address)
    }

    /**
     * A trial membership lasts two hours from the stored start time in milliseconds. Example:
     * started at T, now T+90 min, so remaining is 1,800,000 ms and expiry runs 30 minutes later.
     * If remaining is zero or less, nothing is scheduled.
     */
    private fun startMemberTimer() {
        if (LoginManager.isTemporaryMember()) {
            val remaining = LoginManager.getMemberExperienceTime() + (2 * 60 * 60 * 1000) - System.currentTimeMillis()
            if (remaining > 0) {
                mDataBinding.clRoot.postDelayed({
                    onMemberExperienceExpired()
                }, remaining)
            }
        }
    }


    /** 恢复广告 */
    fun resumeAds() {
        adapter?.refreshAds()
    }

    /**
     * 广告切换事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdSwitchEvent(event: AdSwitchEvent) {
        if (event.isOpen) {
            showAds()
        } else {
            hideAds()
        }
    }

    private fun setupListeners() {
        mDataBinding.swipeRefreshLayout.setOnRefreshListener {
            refreshWeather()
        }

        mDataBinding.ivBgTop.setOnClickListener {
            ClickTracker.trackClick(it)
            // Tapping the top background records the click and asks the view model for the
            // live-life page with the host activity.
            mViewModel.getLiveLife(requireActivity())
        }

        // Checks only when scrolling stops. If the last visible index is 5 or more, for example
        // items 3 to 6 on screen, the gold flow runs. First comes the canShowGoldDialog gate. Then
        // a started point task is claimed as stored; otherwise only earning users claim, after the
        // task type is set to 5.
        mDataBinding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                    if (lastVisibleItemPosition >= 5) {
                        if (!mViewModel.canShowGoldDialog()) return
                        if (mViewModel.isPointTaskStarted()) {
                            mViewModel.receiveTaskGold(mViewModel.pointTask()) { showGoldDialog(it) }
                            return
                        }
                        if (UserTimeUtil.isEarnUser()) {
                            mViewModel.pointTask().type = 5
                            mViewModel.receiveTaskGold(mViewModel.pointTask()) { showGoldDialog(it) }
                        }
                    }
                }
            }
        })
    }

    /**
     * Passes true to updateCityAddress for a forced reload, and drops the spinner after 3 s even
     * if no data has arrived.
     */
    private fun refreshWeather() {
        mViewModel.updateCityAddress(selectedAddress!!, true)
        // 设置刷新状态延迟消失
        mDataBinding.swipeRefreshLayout.postDelayed({
            stopRefreshing()
        }, 3000)
    }

    private fun stopRefreshing() {
        mDataBinding.swipeRefreshLayout.isRefreshing = false
    }

    private fun initAdapter() {
        // 构建数据
        for (i in 0..7) {
            val data = HomeWeatherItemData()
            data.position = i
            homeItems.add(data)
        }
        val linearLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        linearLayoutManager.isSmoothScrollbarEnabled = true
        mDataBinding.recyclerView.layoutManager = linearLayoutManager

        adapter = HomeWeatherAdapter(childFragmentManager)
        adapter?.setList(homeItems)
        
        mDataBinding.recyclerView.adapter = adapter
        // 禁用动画配置
        (mDataBinding.recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // 外层列表缓存配置
        mDataBinding.recyclerView.setItemViewCacheSize(20)

        // Declares that adapter changes never alter the RecyclerView's own size, so it skips a
        // relayout on item updates.
        mDataBinding.recyclerView.setHasFixedSize(true)

        adapter?.setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }
        // The rain-notice control works as the same start/stop toggle as the audio button.
        adapter?.setRainNoticeListener(object : HomeWeatherAdapter.RainNoticeListener {
            override fun onRainNoticeClick() {
                playWeatherAudio()
            }
        })

    }

    /**
     * Only view type 4 reacts. Members open the 40-day page at once. Others open it if
     * "last_forty_time" equals today's date, meaning the reward was already earned today;
     * otherwise they get the reward dialog first.
     */
    private fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        when (this.adapter?.getItemViewType(position)) {
            4 -> {
                if (LoginManager.isMember()) {
                    mViewModel.openFortyWeather(requireActivity())
                    return
                }
                if (DateUtil.getCurrentDate() != CacheUtil.getSharedPreferences("last_forty_time")) {
                    showRewardDialog()
                } else {
                    mViewModel.openFortyWeather(requireActivity())
                }
            }
        }
    }

    /**
     * 播放天气播报音频
     */
    fun playWeatherAudio() {
        // Records that the user has used the audio button, whatever happens next.
        MMKVUtil.save("isClickWeatherAudio", "1")

        val isPlaying = mViewModel.isAudioPlaying.value == true
        // Stopping silences both streams and drops the pending stopAudioTask so it cannot fire
        // later. It also parks the icon at progress 1, the animation's final frame.
        if (isPlaying) {
            // 停止播放
            mViewModel.isAudioPlaying.value = false
            bgAudioStreamId?.let { soundPool?.stop(it) }
            audioStreamId?.let { soundPool?.stop(it) }

            mainHandler.removeCallbacksAndMessages(null)
            audioView = view?.findViewById(R.id.ivAudio)
            audioView?.cancelAnimation()
            audioView?.progress = 1f
            return
        }

        // 开始播放
        mViewModel.isAudioPlaying.value = true
        val dailyData = weatherHomeBean.weatherDailyList
        val realtimeData = weatherHomeBean.realtimeData
        // The text treats daily index 1 as today and index 2 as tomorrow, so it needs at least
        // three entries; with fewer, nothing is spoken.
        if (dailyData.size > 2) {
            val model1 = dailyData[1]
            val model2 = dailyData[2]

            // Example: min 18 and max 25 gives "18到25度"; min and max both 20 gives "20度".
            val str1 =
                if (model1.getMinTemperature() == model1.getMaxTemperature())
                    "${model1.getMaxTemperature()}度"
                else
                    "${model1.getMinTemperature()}到${model1.getMaxTemperature()}度"

            val str2 =
                if (model2.getMinTemperature() == model2.getMaxTemperature())
                    "${model2.getMaxTemperature()}度"
                else
                    "${model2.getMinTemperature()}到${model2.getMaxTemperature()}度"

            val strSkyCon =
                WeatherUtil.getSkyconDescByNum(model2.morningSkyconNum)
            val strSkyCon1 =
                WeatherUtil.getSkyconDescByNum(model2.afternoonSkyconNum)
            // Morning and afternoon sky texts are joined with 转 only when they differ, so "晴" and
            // "晴" stay as "晴".
            val resultSkyCon = if (strSkyCon == strSkyCon1)
                strSkyCon else "${strSkyCon}转${strSkyCon1}"


            val sb = StringBuilder()
            // Starts the script with the app name resource, then appends today's and tomorrow's
            // sky, temperature and air quality, separated by commas.
            sb.append("${resources.getString(com.qq.e.R.string.app_name)}，")

            sb.append("为您播报，")
            sb.append("今天天气" + WeatherUtil.getSkyconDesc(realtimeData.skycon))
            sb.append("，")
            sb.append("温度" + str1)
            sb.append("，")
            sb.append("空气质量" + WeatherUtil.getAqiDesc(model1.airQuality))
            sb.append("，")

            sb.append("明天天气，")
            sb.append(resultSkyCon)
            sb.append("，")
            sb.append("温度" + str2)
            sb.append("，")
            sb.append("空气质量" + WeatherUtil.getAqiDesc(model2.airQuality))

            // Identical text means the file at audioPath already holds this speech and can be
            // replayed. Otherwise the text is cached, a loading dialog shows, and the result
            // returns through ttsData.
            if (mViewModel.getAudioData() == sb.toString()) {
                playAudio()
            } else {
                mViewModel.setAudioData(sb.toString())
                LoadingUtils.showAudioLoadingDialog(requireContext())
                mViewModel.ttsGenerate(sb.toString())
            }
        }
    }

    /**
     * Posted for the measured audio duration; it resets the icon and the playing flag when the
     * speech should be over.
     */
    @SuppressLint("Range")
    private val stopAudioTask = Runnable { resetAudioIcon() }

    private fun resetAudioIcon() {
        audioView = view?.findViewById(R.id.ivAudio)
        audioView?.cancelAnimation()
        // Also marks the view model as not playing, so the next tap starts playback again.
        audioView?.progress = 3.0f
        mViewModel.isAudioPlaying.value = false // 标记为未播放
    }

    /**
     * Each call throws away the previous pool and builds a new one with two streams, one for music
     * and one for speech. Loading is asynchronous, so playback waits for the load listener.
     * MediaPlayer is used only to read the speech file's length synchronously before being
     * released.
     */
    private fun playAudio() {
        audioView = view?.findViewById(R.id.ivAudio)
        audioView?.apply {
            cancelAnimation()
            // 设置动画文件（json 或 xml）
            setAnimation("json/weather_play_icon.json")

            // 设置是否循环播放
            repeatCount = LottieDrawable.INFINITE

            // 开始播放
            playAnimation()
        }

        // The last broadcast's pool is released before a new one is made.
        soundPool?.release()
        soundPool = SoundPool.Builder()
            .setMaxStreams(2) // 同时支持的音频流数量
            .build()

        val bgAudioId =
            soundPool?.load(requireContext(), R.raw.weatherbeijingmusic, 1) // 加载音频文件
        val audioId =
            soundPool?.load(audioPath, 1)  // 加载音频文件

        // 检查文件是否存在
        if (!File(audioPath).exists()) {
            LoadingUtils.closeDialog()
            resetAudioIcon()
            return
        }

        val mediaPlayer = MediaPlayer().apply {
            setDataSource(audioPath)
            prepare()
        }
        val durationInMillis = mediaPlayer.duration.toLong()
        mediaPlayer.release()

        // A fresh counter for each pool, captured by the listener, so loads from an earlier call
        // are never counted.
        var audioSuccessLoadCount = 0

        // Called once per loaded sample; the loading dialog closes on the first callback. Status 0
        // means the sample loaded.
        soundPool?.setOnLoadCompleteListener { pool, i, status ->
            LoadingUtils.closeDialog()

            if (status == 0) {
                // 确认两个音频都已加载完成
                if (++audioSuccessLoadCount == 2) {
                    // 播放背景音乐
                    bgAudioId?.let {
                        bgAudioStreamId = pool.play(
                            it,
                            0.6f,
                            0.6f,
                            1,
                            0,
                            1.0f
                        )
                    }
                    // 播放自定义音频
                    audioId?.let {
                        audioStreamId = pool.play(
                            it,
                            1.0f,
                            1.0f,
                            1,
                            0,
                            1.0f
                        )

                        // The reset is timed to the speech length, not to the background track.
                        mainHandler.postDelayed(stopAudioTask, durationInMillis)
                    }
                }
            } else {
                // A failed load is never counted, so the counter cannot reach 2 and neither sound
                // plays.
                ToastUtil.showShort("播放失败，请重试")
            }
        }
    }

    /**
     * Sends the realtime data with daily index 1, so it requires weatherHomeBean and at least two
     * daily entries.
     */
    private fun postWeatherEvent() {
        EventBus.getDefault()
            .post(WeatherChangeEvent(weatherHomeBean.realtimeData, weatherHomeBean.weatherDailyList[1]))
    }

    fun notifyWeatherReady(delayed: Boolean, callBack: () -> Unit) {
        // Returns silently until the observer has delivered data with two or more daily entries.
        if (!::weatherHomeBean.isInitialized || weatherHomeBean.weatherDailyList == null || weatherHomeBean.weatherDailyList.size < 2) return
        // Publishes the place and realtime data to CurrentWeatherHolder before any event, so
        // subscribers can read them when the event arrives.
        CurrentWeatherHolder.setSelectPlace(
            mViewModel.onHomeWeatherTotalDataLiveData.value?.selectPlace!!
        )

        CurrentWeatherHolder.setRealtimeData(weatherHomeBean.realtimeData)

        // When delayed, the callback runs immediately and the event follows 3 seconds later;
        // otherwise the event posts at once and the callback never runs.
        if (delayed) {
            callBack.invoke()
            // 延迟3秒后通知切换当前天气数据
            mDataBinding.swipeRefreshLayout.postDelayed({
                postWeatherEvent()
            }, 3000)
        } else {
            // 通知切换当前天气数据
            postWeatherEvent()
        }
    }

    fun scrollToTop(){
        mDataBinding.recyclerView.scrollToPosition(0)
    }

    fun showAds() {
        adapter?.showAds()
    }

    /**
     * Read-only view of the address this page currently shows.
     */
    val address get() = selectedAddress

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doubleSignSuccessEvent(event: DoubleSignSuccessEvent) {
        // A double sign-in changes only the first card.
        adapter?.notifyItemChanged(0)
    }

    // 会员到期处理
    private fun onMemberExperienceExpired() {
        ToastUtil.showShort("您的会员体验已经到期")
        LoginManager.setMemberExperienceTime(0) // 清除体验会员记录
        // 广播会员状态更新
        EventBus.getDefault().post(AdSwitchEvent(true))
    }

    /**
     * The flag lets only the first of onError or onSuccess act. Both record today's date under
     * "last_forty_time" and open the 40-day page, so any ad outcome unlocks it for the day.
     */
    private fun showRewardDialog() {
        vipDialog = DialogHelper.showRewardVideoDialog(requireActivity(),
            content = "观看完整视频，播放完成，就可以免费查看40日天气预报（当日有效）",
            yesText = "观看视频",
            onYesClick = {
                it.dismiss()
                MobclickAgent.onEvent(
                    Utils.getApp(),
                    "see_forty_reward"
                )
                var flag = false
                AdRewardDialogFragment.getInstance().showAd(requireActivity(), object : AdRewardDialogFragment.Callback {
                    override fun onError(error: String) {
                        if (flag) {
                            return
                        }
                        flag = true
                        CacheUtil.updateSharedPreferences(
                            "last_forty_time",
                            DateUtil.getCurrentDate()
                        )
                        mViewModel.openFortyWeather(requireActivity())
                    }

                    override fun onSuccess() {
                        if (flag) {
                            return
                        }
                        flag = true
                        CacheUtil.updateSharedPreferences(
                            "last_forty_time",
                            DateUtil.getCurrentDate()
                        )
                        mViewModel.openFortyWeather(requireActivity())
                    }
                })
            })
    }

    //生活指数引导弹框
    fun showLifeIndexTip(task: TaskCenterData.PointDailyTask) {
        mViewModel.setShowTaskDialog(true)
        mViewModel.setPointTaskStarted(true)
        mViewModel.setPointTask(task)
        if (mViewModel.canShowGoldDialog()) {
            taskDialog = DialogHelper.showTaskGuideDialog(requireActivity(), "上滑查看“生活指数”\n即可获得金币")
        }
    }

    /**
     * The button plays an ad, and the first callback, success or error, closes the loader and
     * claims the doubled reward with the secret. The claim result opens a new gold dialog, so the
     * same flow can repeat.
     */
    private fun showGoldDialog(goldData: ReceiveGoldData) {
        goldDialog = DialogHelper.showReceiveGoldDialog(hostActivity(), goldData, "查看生活指数", {
            var flag = false
            LoadingUtils.showLoadingDialog(requireActivity())
            AdRewardDialogFragment.getInstance().showAd(requireActivity(), object : AdRewardDialogFragment.Callback {
                override fun onError(error: String) {
                    LoadingUtils.closeDialog()
                    if (flag) {
                        return
                    }
                    flag = true
                    it.dismiss()
                    mViewModel.receiveDoubleGold(goldData.getDoublePointSecret()) { showGoldDialog(it) }
                }

                override fun onSuccess() {
                    LoadingUtils.closeDialog()
                    if (flag) {
                        return
                    }
                    flag = true
                    it.dismiss()
                    mViewModel.receiveDoubleGold(goldData.getDoublePointSecret()) { showGoldDialog(it) }
                }
            })
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the sounds held by the last pool created in playAudio.
        soundPool?.release()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Only a restore from saved state closes a loading dialog that may have outlived the
        // previous view.
        savedInstanceState?.let {
            LoadingUtils.closeDialog()
        }
    }

    override fun regEvent() = true
}
