/*
 * Shows one day of a Chinese almanac: the view model publishes a LunarCalendarDay, and
 * updateDisplay spreads it over text views, two tag flows, two paired god lists and an hourly
 * avoid list. Loading starts in initAdapters, which reads an optional "id" extra, and later days
 * come from the previous, next, today and date-picker controls, which all go back through the view
 * model. When opened with a PointDailyTask extra, a guide dialog may appear, and scrolling the
 * page can claim the task reward. The result then arrives through receiveGoldData and opens a gold
 * dialog whose video reward asks for the doubled amount.
 */
package com.jallenia.weather.ui.calendar.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jallenia.ad.util.ReSplashHelper
import com.jallenia.base.data.bean.ReceiveGoldData
import com.jallenia.base.data.bean.TaskCenterData
import com.jallenia.base.util.UserTimeUtil
import com.jallenia.weather.AdBaseActivity
import com.jallenia.weather.databinding.ActivityNewLunarBinding
import com.jallenia.weather.ui.calendar.adapter.NewLunarAvoidAdapter
import com.jallenia.weather.ui.calendar.adapter.NewLunarFierceAdapter
import com.jallenia.weather.ui.calendar.viewmodel.LunarViewModel
import com.szlkfn.zhkeweather.R

import java.util.Calendar
import java.util.Date

import unnamed.ClickTracker
import unnamed.TimePickerView
import unnamed.TimePickerBuilder
import unnamed.DateUtil
import unnamed.DialogHelper
import unnamed.EventTracker
import unnamed.LunarCalendarDay
import unnamed.PageReloader
import unnamed.ScreenUtil
import unnamed.FlowTagAdapter
import unnamed.TimeAvoidUtil

class NewLunarActivity : AdBaseActivity<LunarViewModel, ActivityNewLunarBinding>() {

    /**
     * Lucky and fierce lists use the same adapter class and item layout, and both receive the
     * pre-paired strings built in updateDisplay.
     */
    private lateinit var mLuckyAdapter: NewLunarFierceAdapter
    private lateinit var mFierceAdapter: NewLunarFierceAdapter
    private lateinit var mTimeAvoidAdapter: NewLunarAvoidAdapter
    /**
     * Assigned only in showDatePicker, so the picker handlers below rely on the picker view having
     * been built first.
     */
    private lateinit var picker: TimePickerView
    /**
     * Holds the task guide dialog only when onCreate showed it, and stays null otherwise.
     */
    private var dialog: Dialog? = null

    override fun getLayoutId(): Int = R.layout.activity_new_lunar

    override fun initDataObserver() {
        mViewModel.receiveGoldData.observe(this) { onGoldReceived(it) }
        mViewModel.lunarData.observe(this) { updateDisplay(it) }
    }

    override fun initView() {
        initAdapters()
        initListener()
    }

    /**
     * Task setup runs after super.onCreate; the guide dialog appears only when the extra is a
     * PointDailyTask and the view model still allows a reward.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel.loadTaskConfig()
        val taskData = intent.getSerializableExtra("task")
        if (taskData is TaskCenterData.PointDailyTask) {
            mViewModel.setFromTask(true)
            mViewModel.dailyTask = taskData
            if (mViewModel.canReceiveReward()) {
                dialog = DialogHelper.showTaskGuideDialog(this, "上滑查看“黄历”\n即可获得金币")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (dialog?.isShowing == true) dialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        if (ReSplashHelper.isReSplash()) return
        setLastResumeDate(DateUtil.getCurrentDate())
    }

    private fun loadAd() {
        loadFeedAd(mDataBinding.adContainer)
        mDataBinding.ivRefresh.visibility = View.VISIBLE
    }

    fun initAdapters() {
        mDataBinding.rvLucky.layoutManager = LinearLayoutManager(this)
        mDataBinding.rvFierce.layoutManager = LinearLayoutManager(this)
        mDataBinding.rvTimeAvoid.layoutManager = LinearLayoutManager(this).apply { orientation = RecyclerView.HORIZONTAL }

        mLuckyAdapter = NewLunarFierceAdapter(R.layout.item_new_lunar, null)
        mFierceAdapter = NewLunarFierceAdapter(R.layout.item_new_lunar, null)
        mTimeAvoidAdapter = NewLunarAvoidAdapter(R.layout.item_new_lunar_avoid, null)

        mDataBinding.rvLucky.adapter = mLuckyAdapter
        mDataBinding.rvFierce.adapter = mFierceAdapter
        mDataBinding.rvTimeAvoid.adapter = mTimeAvoidAdapter

        // Bundle.getInt returns 0 for a missing key, so id is null only when the intent has no
        // extras at all; extras without "id" lead to loadById(0).
        val id = intent.extras?.getInt("id")
        if (id != null) mViewModel.loadById(id) else mViewModel.loadToday()
        // The refresh icon is shown together with the feed ad request.
        loadAd()
    }

    /**
     * Called each time lunarData changes, so every field is rewritten for the newly selected day.
     */
    private fun updateDisplay(data: LunarCalendarDay) {
        val solar = data.solar
        mDataBinding.tvDate.text = "${solar.year}年${solar.month}月${solar.day}日"
        mDataBinding.tvLunarDate.text = "${data.monthInChinese}月${data.dayInChinese}"
        // The week number comes from the solar Calendar's WEEK_OF_YEAR, which follows that
        // Calendar's locale rules for week start.
        val week = solar.calendar.get(Calendar.WEEK_OF_YEAR)
        mDataBinding.tvGanZhi.text = "${data.yearInGanZhi}年 ${data.monthInGanZhi}月 ${data.dayInGanZhi}日 [属${data.yearShengXiao}] 周${data.weekInChinese} 第${week}周"

        // New tag adapters are made on every update, so the flows show only the current day's yi
        // and ji entries.
        val yiAdapter = FlowTagAdapter<String>(this)
        mDataBinding.layoutYi.setAdapter(yiAdapter)
        val jiAdapter = FlowTagAdapter<String>(this)
        mDataBinding.layoutJi.setAdapter(jiAdapter)
        yiAdapter.setData(data.dayYi)
        jiAdapter.setData(data.dayJi)

        mDataBinding.tvXiShen.text = data.xiShen
        mDataBinding.tvFuShen.text = data.fuShen
        mDataBinding.tvCaiShen.text = data.caiShen
        mDataBinding.tvYangGui.text = data.yangGui
        mDataBinding.tvNaYin.text = data.naYin
        mDataBinding.tvChongSha.text = "冲${data.chong} 煞${data.sha}"
        mDataBinding.tvTianShen.text = data.tianShen
        // Joins the xiu text, its group label from getWuXing and its luck text, with no
        // separators.
        mDataBinding.tvXiu.text = "${data.xiu}${getWuXing(data.xiu)}${data.xiuLuck}"

        val pengZuGan = data.pengZuGan
        val pengZuZhi = data.pengZuZhi

        // Each eight-character text is split into two lines of four. Shorter texts leave the
        // previous day's lines unchanged, and characters past the eighth are not shown.
        if (pengZuGan.length >= 8) {
            mDataBinding.tvPengZuGanFirst.text = pengZuGan.substring(0, 4)
            mDataBinding.tvPengZuGanSecond.text = pengZuGan.substring(4, 8)
        }
        if (pengZuZhi.length >= 8) {
            mDataBinding.tvPengZuZhiFirst.text = pengZuZhi.substring(0, 4)
            mDataBinding.tvPengZuZhiSecond.text = pengZuZhi.substring(4, 8)
        }

        // Pair up neighbouring entries, two per row
        val luckyList = (0 until data.luckyGods.size).filter { it % 2 == 0 && it + 1 <= data.luckyGods.size - 1 }.map { "${data.luckyGods[it]} ${data.luckyGods[it + 1]}" }
        // Only even indices that have a following entry are used, so [A,B,C,D,E] gives "A B" and
        // "C D", and E is dropped.
        val fierceList = (0 until data.fierceGods.size).filter { it % 2 == 0 && it + 1 <= data.fierceGods.size - 1 }.map { "${data.fierceGods[it]} ${data.fierceGods[it + 1]}" }

        mLuckyAdapter.setList(luckyList)
        mFierceAdapter.setList(fierceList)
        mDataBinding.tvTaiShen.text = data.taiShen
        mDataBinding.tvZhiXing.text = "${data.zhiXing}日"
        // The first argument is true only when the shown date string equals
        // DateUtil.getCurrentDate(), so both must use the same format.
        mTimeAvoidAdapter.setList(TimeAvoidUtil.getTimeAvoidList(solar.toYmd() == DateUtil.getCurrentDate(), solar.toYmd()))
    }

    /**
     * Sorts 28 single characters into seven groups of four, each with one label, and returns an
     * empty string for anything else.
     */
    private fun getWuXing(xiu: String): String = when (xiu) {
        "角", "斗", "奎", "井" -> "木"
        "亢", "牛", "娄", "鬼" -> "金"
        "氐", "女", "胃", "柳" -> "土"
        "房", "虚", "昴", "星" -> "日"
        "心", "危", "毕", "张" -> "月"
        "尾", "室", "觜", "翼" -> "火"
        "箕", "壁", "参", "轸" -> "水"
        else -> ""
    }

    private fun initListener() {
        mDataBinding.ivBack.setOnClickListener(::onBackClick)
        mDataBinding.ivRefresh.setOnClickListener(::onRefreshClick)
        mDataBinding.tvDate.setOnClickListener(::onDateClick)
        mDataBinding.ivPrevDay.setOnClickListener(::onPrevDayClick)
        mDataBinding.ivNextDay.setOnClickListener(::onNextDayClick)
        mDataBinding.tvToday.setOnClickListener(::onTodayClick)
        mDataBinding.tvShowMore.setOnClickListener(::onMoreClick)
        mDataBinding.tvAuspiciousDay.setOnClickListener(::onAuspiciousClick)
        mDataBinding.layoutCompass.setOnClickListener(::onCompassClick)
        mDataBinding.layoutTimeAvoid.setOnClickListener(::openTimeAvoidDetails)
        mDataBinding.tvTodayInHistory.setOnClickListener(::onTodayInHistoryClick)
        // Max scroll is the content height minus the viewport height. With 3000 and 1000, max
        // scroll is 2000; at scrollY 500 the 1500 left is at least 100 and the reward path runs,
        // but at scrollY 1950 only 50 is left and nothing happens.
        mDataBinding.scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
            val childAt = v?.getChildAt(0)
            val distance = (if (childAt != null) childAt.measuredHeight else 0) - (v?.measuredHeight ?: 0)
            if (distance - scrollY >= 100 && mViewModel.canReceiveReward()) {
                // If the task is already ready it is claimed as is; otherwise earn users get its
                // type set to 6 before claiming. Other users get nothing here.
                if (mViewModel.isTaskReady()) {
                    mViewModel.receiveTaskReward(mViewModel.dailyTask)
                } else if (UserTimeUtil.isEarnUser()) {
                    mViewModel.dailyTask.setType(6)
                    mViewModel.receiveTaskReward(mViewModel.dailyTask)
                }
            }
        })
    }

    private fun onBackClick(v: View) { ClickTracker.trackClick(v); finish() }
    /**
     * Restarts with the same intent, so the "id" and "task" extras carry over to the new instance.
     */
    private fun onRefreshClick(v: View) { ClickTracker.trackClick(v); PageReloader.beforeReload(this); startActivity(intent) }
    private fun onDateClick(v: View) { ClickTracker.trackClick(v); showDatePicker() }
    private fun onPrevDayClick(v: View) { ClickTracker.trackClick(v); mViewModel.changeDay(-1) }
    private fun onNextDayClick(v: View) { ClickTracker.trackClick(v); mViewModel.changeDay(1) }
    private fun onTodayClick(v: View) { ClickTracker.trackClick(v); mViewModel.loadToday() }
    private fun onMoreClick(v: View) { ClickTracker.trackClick(v); mDataBinding.tvShowMore.visibility = View.GONE; mDataBinding.layoutMoreInfo.visibility = View.VISIBLE }
    private fun onAuspiciousClick(v: View) { ClickTracker.trackClick(v); EventTracker.onEvent("calendar_auspicious_day_inquiry"); startActivity(Intent(this, TabooActivity::class.java)) }
    private fun onTodayInHistoryClick(v: View) { ClickTracker.trackClick(v); startActivity(Intent(this, TodayInHistoryActivity::class.java).putExtra("calendarSelectDate", mViewModel.lunarData.value?.solar?.toYmd())) }
    private fun onCompassClick(v: View) {
        ClickTracker.trackClick(v)
        // The same "id" extra used for loading is passed on, and it may be null or 0 as noted in
        // initAdapters.
        val id = intent.extras?.getInt("id")
        Intent(this, NewCompassActivity::class.java).also { it.putExtra("id", id); startActivity(it) }
    }

    private fun openTimeAvoidDetails(v: View) {
        ClickTracker.trackClick(v)
        val intent = Intent(this, TimeAvoidDetailsActivity::class.java)
        // Without loaded data the details screen opens with neither "isCurr" nor "ymd" extras.
        if (mViewModel.lunarData.value != null) {
            val date = mViewModel.lunarData.value
            val solar = date?.solar
            intent.putExtra("isCurr", solar?.toYmd() == DateUtil.getCurrentDate())
            intent.putExtra("ymd", solar?.toYmd() ?: "")
        }
        startActivity(intent)
    }

    private fun showDatePicker() {
        // Picker is rebuilt on each date tap; a confirmed date goes to selectDate, and the view
        // model then emits new lunarData.
        picker = TimePickerBuilder(this) { date: Date, _ -> onDatePicked(date) }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setTextColorCenter(Color.parseColor("#333333")).setTextColorOut(Color.parseColor("#999999")).setContentTextSize(22)
            .setLayoutRes(R.layout.pickerview_custom_lunar) { setupPickerView(it) }.build()
        picker.show()
    }

    private fun onDatePicked(date: Date) { mViewModel.selectDate(date) }

    /**
     * Builds the custom picker layout: it sizes the spacer to the status bar height and sets up
     * the confirm, now and calendar toggle controls, starting with the solar tab selected.
     */
    private fun setupPickerView(customView: View) {
        val tvConfirm = customView.findViewById<TextView>(R.id.tv_confirm)
        // This id comes from the ad module's R class, unlike the other ids in this layout.
        val tvCancel = customView.findViewById<TextView>(com.jallenia.ad.R.id.tv_cancel)
        val tvYangLi = customView.findViewById<TextView>(R.id.tv_yangli)
        val tvNongLi = customView.findViewById<TextView>(R.id.tv_nongli)
        val layoutTop = customView.findViewById<RelativeLayout>(R.id.rl_top)
        val vTemp = customView.findViewById<View>(R.id.v_temp)
        val layoutParams = vTemp.layoutParams
        layoutParams.height = ScreenUtil.getStatusBarHeight()
        vTemp.layoutParams = layoutParams
        layoutTop.setOnClickListener { ClickTracker.trackClick(it) }
        tvConfirm.setOnClickListener { onConfirmClick(it) }
        tvCancel.setOnClickListener { onNowClick(it) }
        tvYangLi.isSelected = true; tvNongLi.isSelected = false
        tvYangLi.setOnClickListener { onSolarSelected(tvYangLi, tvNongLi, it) }
        tvNongLi.setOnClickListener { onLunarSelected(tvNongLi, tvYangLi, it) }
    }

    private fun onConfirmClick(v: View) { ClickTracker.trackClick(v); picker.returnData(); picker.dismiss() }
    /**
     * The cancel control resets the wheels to the current time and leaves the picker open.
     */
    private fun onNowClick(v: View) { ClickTracker.trackClick(v); picker.setDate(Calendar.getInstance()) }
    /**
     * The isSelected check stops repeated taps on the active tab from calling setLunarCalendar
     * again; onLunarSelected mirrors this for the other tab.
     */
    private fun onSolarSelected(s: TextView, l: TextView, v: View) { ClickTracker.trackClick(v); if (!s.isSelected) { s.isSelected = true; l.isSelected = false; picker.setLunarCalendar(false) } }
    private fun onLunarSelected(l: TextView, s: TextView, v: View) { ClickTracker.trackClick(v); if (!l.isSelected) { l.isSelected = true; s.isSelected = false; picker.setLunarCalendar(true) } }

    private fun onGoldReceived(data: ReceiveGoldData) {
        showGoldDialog(data)
    }

    /**
     * The dialog's button plays a reward video. Only when the reward fires is the dialog dismissed
     * and the doubled reward requested with the secret from the first claim.
     */
    private fun showGoldDialog(data: ReceiveGoldData) {
        DialogHelper.showReceiveGoldDialog(
            this,
            data,
            "查看今日黄历",
            { dialog: Dialog ->
                showRewardVideo(onReward = {
                    dialog.dismiss()
                    mViewModel.receiveDoubleReward(data.doublePointSecret)
                })
            }
        )
    }
}
