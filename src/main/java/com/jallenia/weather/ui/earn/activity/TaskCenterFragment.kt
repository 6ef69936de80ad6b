package com.jallenia.weather.ui.earn.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.jallenia.ad.util.ReSplashHelper
import com.jallenia.base.config.PointInfoHelper
import com.jallenia.base.data.bean.ReceiveGoldData
import com.jallenia.base.data.bean.TaskCenterData
import com.jallenia.base.manager.LoginManager
import com.jallenia.base.util.LoadingUtils
import com.jallenia.base.util.MMKVUtil
import com.jallenia.base.util.TimeUtil
import com.jallenia.weather.base.AdBaseLazyFragment
import com.jallenia.weather.databinding.FragmentTaskCenterBinding
import com.jallenia.weather.ui.earn.adapter.DayTaskAdapter
import com.jallenia.weather.ui.earn.adapter.NewTaskAdapter
import com.jallenia.weather.ui.earn.viewmodel.TaskCenterViewModel
import com.jallenia.weather.ui.login.activity.LoginActivity
import com.jallenia.weather.ui.login.activity.LoginBindActivity
import com.jallenia.weather.ui.main.MainActivity
import com.jallenia.weather.ui.other.activity.AboutActivity
import com.jallenia.weather.ui.tool.activity.NewFeedBackActivity
import com.jallenia.weather.ui.web.WebViewActivity
import com.jallenia.weather.view.MyRecyclerView
import com.szlkfn.zhkeweather.R

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.CityManager
import unnamed.AppSwitch
import unnamed.DateUtil
import unnamed.DialogHelper
import unnamed.DoubleSignSuccessEvent
import unnamed.EventTracker
import unnamed.NumberUtil
import unnamed.PayResultEvent
import unnamed.PointRefreshEvent
import unnamed.SignInTabHelper
import unnamed.TaskCenterCache

class TaskCenterFragment : AdBaseLazyFragment<TaskCenterViewModel, FragmentTaskCenterBinding>() {

    companion object Factory {
        fun create(): TaskCenterFragment = TaskCenterFragment()
    }

    private var vipDialogShown: Boolean = false
    private val tabViews = ArrayList<View>()
    private var pendingText: String = ""

    // ==================== Feedback ====================

    /**
     * Handles the "意见反馈" click — opens [NewFeedBackActivity].
     */
    private fun onFeedbackClick(view: View) {
        startActivity(Intent(activity, NewFeedBackActivity::class.java))
    }

    /**
     * Handles the "服务协议" click — opens [WebViewActivity] with the user agreement URL.
     */
    private fun onServiceAgreementClick(view: View) {
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("url", "https://www.weather-legal.example/server.html?id=YOUR_APP_ID")
        startActivity(intent)
    }

    /**
     * Handles the "隐私协议" click — opens [WebViewActivity] with the privacy policy URL.
     */
    private fun onPrivacyPolicyClick(view: View) {
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("url", "https://www.weather-legal.example/policy.html?id=YOUR_APP_ID")
        startActivity(intent)
    }

    // ==================== Withdrawal ====================

    /**
     * Handles the "提现" button click — opens [WithDrawActivity].
     */
    private fun onWithdrawClick(view: View) {
        startActivity(Intent(requireActivity(), WithDrawActivity::class.java))
    }

    // ==================== Settings ====================

    /**
     * Handles the settings click — reports the event and opens [AboutActivity].
     */
    private fun onSettingsClick(view: View) {
        EventTracker.onEvent("center_set_up")
        startActivity(Intent(context, AboutActivity::class.java))
    }

    // ==================== Empty click handlers ====================

    /** Click handler that does nothing. */
    private fun trackIgnoredClick(view: View) {
    }

    /** Click handler that does nothing. */
    private fun trackPlaceholderClick(view: View) {
    }

    /** Click handler that does nothing. */
    private fun trackDefaultClick(view: View) {
    }

    // ==================== User Info (refreshUserInfo) ====================

    /**
     * Loads user from [LoginManager], sets default avatar placeholder immediately,
     * then overrides avatar when the user has one, and shows the bind state.
     */
    private fun refreshUserInfo() {
        val isBindMobile = LoginManager.isBindMobile()
        val isBindWeChat = LoginManager.isBindWeChat()
        val loginInfo = LoginManager.getUserInfo()

        // Load default avatar immediately
        Glide.with(requireContext())
            .load(R.drawable.icon_head_default)
            .into(mDataBinding.ivHead)

        // The default avatar set just above stays in place when there is no user or the headimgurl
        // is null or empty. This also replaces any avatar left over from an earlier user.
        if (loginInfo != null) {
            mDataBinding.tvNickname.text = loginInfo.nickname.orEmpty()
            loginInfo.headimgurl?.takeUnless { it.isNullOrEmpty() }?.let { url ->
                Glide.with(requireContext()).load(url).into(mDataBinding.ivHead)
            }
        }

        when {
            // Both bound: show 已绑定
            isBindMobile && isBindWeChat -> {
                // The order of the branches matters here: both-bound is checked first, and the two
                // single-bound cases each exclude the other flag.
                mDataBinding.tvBindState.text = "已绑定"
                if (loginInfo != null) {
                    updateVipBadge("")
                }
            }
            // Only phone bound: show 去绑定, mask phone
            isBindMobile && !isBindWeChat -> {
                mDataBinding.tvBindState.text = "去绑定"
                if (loginInfo != null) {
                    val mobile = loginInfo.mobile
                    var masked = ""
                    if (!mobile.isNullOrEmpty() && mobile.length == 11) {
                        // Keeps the first 3 and last 4 digits, so "13812345678" becomes
                        // "138***5678". Any mobile that is null, empty or not exactly 11
                        // characters leaves the nickname blank.
                        masked = "${mobile.substring(0, 3)}***${mobile.substring(7)}"
                    }
                    mDataBinding.tvNickname.text = masked
                    updateVipBadge("去绑定微信")
                }
            }
            // Only WeChat bound: show 已绑定
            isBindWeChat && !isBindMobile -> {
                mDataBinding.tvBindState.text = "已绑定"
                if (loginInfo != null) {
                    updateVipBadge("去绑定手机")
                }
            }
            // Neither bound
            else -> {
                // With neither account bound, the nickname is always replaced by the login prompt,
                // even if user info exists.
                mDataBinding.tvBindState.text = "去绑定"
                mDataBinding.tvNickname.text = "点击登录"
                updateVipBadge("登录之后有更多福利")
            }
        }
    }

    /**
     * If user is a paid member, hides the VIP badge ([FragmentTaskCenterBinding.tvVipState]).
     */
    private fun TaskCenterFragment.updateVipBadge(text: String) {
        // Only paid members change the badge here. For everyone else the badge is left as it is.
        if (LoginManager.isPaymentMember()) {
            val icon = ContextCompat.getDrawable(requireContext(), R.drawable.icon_task_vip_opened)
            icon?.setBounds(0, 0, icon.minimumWidth, icon.minimumHeight)
            mDataBinding.tvVipState.visibility = android.view.View.INVISIBLE
        }
    }

    // ==================== Point Count (updatePointCount) ====================

    /** Formats point number with 万 suffix if >= 100_000 using [NumberUtil.formatDecimal], otherwise raw int. */
    @SuppressLint("SetTextI18n")
    private fun updatePointCount(todayPoint: Int) {
        // Values of 100,000 or more are shown in units of 10,000. For example, 123456 becomes
        // 12.3456, which is passed to formatDecimal, and "万" is appended. A value of 99999 is
        // shown unchanged as "99999".
        val formatted = if (todayPoint >= 100_000) {
            val num = todayPoint / 10_000.0
            NumberUtil.formatDecimal(num) + "万"
        } else {
            todayPoint.toString()
        }

        mDataBinding.tvTodayPoint.text = formatted
    }

    // ==================== Reward video (showRewardVideoThen) ====================

    /** Shows the reward video ad of the hosting activity, then runs [action]. */
    private fun showRewardVideoThen(fromTask: Boolean = false, action: () -> Unit) {
        // The action never runs directly. It runs only through the callback passed to
        // showRewardVideo, so nothing happens if that callback is never invoked.
        hostActivity().showRewardVideo(fromTask, { action() })
    }

    // ==================== Daily Tasks (bindDailyTasks) ====================

    /**
     * Binds daily task adapter. On click of an unfinished task:
     * - 1: shows a reward video, then receives the task reward
     * - 2: opens [WelfareActivity] with "dailyTask" extra
     * - 4: passes the current address to [MainActivity] and switches page
     * - 5, 6: hands the task over to [MainActivity]
     *
     * A finished task of type 2 still opens [WelfareActivity].
     */
    private fun bindDailyTasks(data: ArrayList<TaskCenterData.PointDailyTask>) {
        val tvDes = mDataBinding.layoutDailyTask.findViewById<TextView>(R.id.tv_task_des)
        tvDes.text = "日常任务"

        val adapter = DayTaskAdapter(R.layout.item_earn_task, data)
        adapter.setOnTaskClickListener(object : DayTaskAdapter.OnTaskClickListener {
            override fun onTaskClick(task: TaskCenterData.PointDailyTask) {
                // Already completed quota
                if (task.completeNumber >= task.total) {
                    if (task.type == 2) {
                        val intent = Intent(requireActivity(), WelfareActivity::class.java)
                        intent.putExtra("intoType", "dailyTask")
                        startActivity(intent)
                    }
                    return
                }

                when (task.type) {
                    1 -> {
                        // The gold is claimed only after the reward video callback, and
                        // showRewardDialog receives the server result.
                        showRewardVideoThen(true) {
                            mViewModel.receiveDailyTaskGold(task) { data ->
                                showRewardDialog(data)
                            }
                        }
                    }
                    2 -> {
                        val intent = Intent(requireActivity(), WelfareActivity::class.java)
                        intent.putExtra("intoType", "dailyTask")
                        startActivity(intent)
                    }
                    4 -> {
                        val areaBean = CityManager.getCurrentAddress()
                        // The hosting activity has to be MainActivity, or this cast throws. The
                        // task is passed along with the current city so MainActivity can act on
                        // it.
                        val activity = requireActivity() as MainActivity
                        activity.selectCity(
                            areaBean.areaName,
                            areaBean.areaId,
                            areaBean.lon,
                            areaBean.lat,
                            task
                        )
                        activity.showFifteenDayWeather()
                    }
                    5 -> {
                        val activity = requireActivity() as MainActivity
                        activity.openLifeIndexTask(task)
                    }
                    6 -> {
                        val activity = requireActivity() as MainActivity
                        activity.openAlmanacTask(task)
                    }
                }
            }
        })

        val layoutManager = LinearLayoutManager(requireActivity())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        val recycler = mDataBinding.layoutDailyTask.findViewById<MyRecyclerView>(R.id.my_recyclerview)
        recycler.layoutManager = layoutManager
        recycler.adapter = adapter
    }

    /**
     * Shows the point reward dialog via [DialogHelper.showReceiveGoldDialog].
     *
     * - Confirm: dismisses the dialog, shows a reward video and then requests
     *   the doubled reward via [TaskCenterViewModel.doubleReward].
     * - Dismiss while accountType == 1 and the doubled reward was not requested:
     *   shows an interstitial ad followed by the recharge-VIP dialog.
     */
    private fun showRewardDialog(data: ReceiveGoldData) {
        // Both dialog callbacks capture this flag. It turns true only after the reward video for
        // doubling finishes on an accountType 1 reward, and that is what stops the dismiss path
        // from also offering the recharge dialog.
        var isVip = false
        DialogHelper.showReceiveGoldDialog(hostActivity(), data, "恭喜您，获得任务奖励", { dialogInterface ->
                dialogInterface.dismiss()
                showRewardVideoThen(false) {
                    if (data.accountType == 1) {
                        isVip = true
                    }
                    // The doubled result goes back into showRewardDialog, so each result opens a
                    // new dialog with the same confirm and dismiss rules.
                    mViewModel.doubleReward(data.doublePointSecret, data.desType) { rd ->
                        showRewardDialog(rd)
                    }
                }
            },
            {
                // The recharge prompt only comes up for accountType 1 when the doubling flow has
                // not reached its reward callback. It shows after an interstitial ad.
                if (data.accountType == 1 && !isVip) {
                    vipDialogShown = true
                    showInterstitialAd({ hostActivity().showRechargeVipDialog() })
                }
            }
        )
    }

    // ==================== Newbie Tasks (bindNewbieTasks) ====================

    /**
     * Binds new-user task adapter. Filters tasks with isComplete != -1.
     * If no tasks remain after filtering, hides the newbie section.
     *
     * Type 1 = phone: if bound → receive reward; if not → open LoginVerifyActivity.
     * Type 2 = WeChat: if bound → receive reward; if not → open LoginActivity.
     */
    private fun bindNewbieTasks(data: ArrayList<TaskCenterData.NewbieTask>) {
        // Only items whose isComplete is not -1 are shown. The list passed in is left untouched.
        val filteredData = ArrayList<TaskCenterData.NewbieTask>()
        for (item in data) {
            if (item.isComplete != -1) {
                filteredData.add(item)
            }
        }
        // If nothing remains, the section is hidden and the adapter is not rebound, so any adapter
        // set earlier stays attached to the hidden list.
        if (filteredData.size == 0) {
            mDataBinding.layoutNewbieTask.visibility = android.view.View.GONE
            return
        }
        // The section is made visible only while the earn switch is open. Otherwise it keeps
        // whatever visibility it already had.
        if (AppSwitch.getInstance().isEarnOpen()) {
            mDataBinding.layoutNewbieTask.visibility = android.view.View.VISIBLE
        }
        val tvDes = mDataBinding.layoutNewbieTask.findViewById<TextView>(R.id.tv_task_des)
        tvDes.text = "新手任务"
        val adapter = NewTaskAdapter(R.layout.item_earn_task, filteredData)
        adapter.setOnTaskClickListener(object : NewTaskAdapter.OnTaskClickListener {
            override fun onTaskClick(task: TaskCenterData.NewbieTask) {
                when (task.type) {
                    1 -> {
                        // Phone — check bind state
                        if (LoginManager.isBindMobile()) {
                            // The reward is only claimed when the phone is already bound.
                            // Otherwise the user is sent to bind it first.
                            mViewModel.receiveBindMobileReward { data -> showRewardDialog(data) }
                        } else {
                            val intent = Intent(requireActivity(), LoginBindActivity::class.java)
                            startActivity(intent)
                        }
                    }
                    2 -> {
                        // WeChat — check bind state
                        if (LoginManager.isBindWeChat()) {
                            mViewModel.receiveBindWeChatReward { data -> showRewardDialog(data) }
                        } else {
                            val intent = Intent(requireActivity(), LoginActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }
            }
        })
        val layoutManager = LinearLayoutManager(requireActivity())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        val recycler = mDataBinding.layoutNewbieTask.findViewById<MyRecyclerView>(R.id.my_recyclerview)
        recycler.layoutManager = layoutManager
        recycler.adapter = adapter
    }

    // ==================== Date Tabs (showContinuityDays) ====================

    /**
     * Updates continuous sign-in days text and all 7 tab statuses.
     */
    private fun showContinuityDays(data: TaskCenterData) {
        // The day count is wrapped in a font tag so Html.fromHtml colours only the number.
        val text = "已连续签到<font color='#3ED528'>${data.continuityDays}</font>天"
        mDataBinding.tvContinuityDays.text = android.text.Html.fromHtml(text)
        SignInTabHelper.bindTabs(tabViews, data)
    }

    // ==================== Bind Task Center Data (bindTaskCenterData) ====================

    /**
     * Combines all display steps:
     * 1. Point count (today's points + total points + ≈余额)
     * 2. Continuity days
     * 3. Daily tasks
     * 4. Newbie tasks
     */
    private fun bindTaskCenterData(data: TaskCenterData) {
        // Check if cached point info is valid
        val cachedPoints = PointInfoHelper.pointInfo
        // A cached point value of zero or less is treated as no cache. In that case the display is
        // filled later by the pointInfoData observer, and data.point keeps the server value.
        if (cachedPoints.point <= 0) {
            // No cached points → fetch from server
            mViewModel.requestPointInfo()
        } else {
            // Use cached points: set task.point = cached point, update display
            val pointInfo = PointInfoHelper.pointInfo
            updatePointCount(pointInfo.todayPoint)
            mDataBinding.tvPoint.text = pointInfo.point.toString()
            mDataBinding.tvMoney.text = "≈ ${pointInfo.money}元"
            // Replaces the point value of the task data with the cached total, so the two agree on
            // screen.
            data.point = PointInfoHelper.pointInfo.point
        }

        // Continuity days + Date tabs
        showContinuityDays(data)
        // Daily tasks
        bindDailyTasks(data.pointDailyTaskList)
        // Newbie tasks
        bindNewbieTasks(data.newbieTaskList)
    }

    // ==================== Click Listeners (bindClickListeners) ====================

    /**
     * Binds all click listeners for the task center fragment.
     */
    private fun bindClickListeners() {
        val binding = mDataBinding

        // 提现
        binding.tvWithdrawal.setOnClickListener { onWithdrawClick(it) }

        // 设置
        binding.ivSetting.setOnClickListener { onSettingsClick(it) }

        binding.llGetVip.setOnClickListener { trackIgnoredClick(it) }

        binding.tvVipState.setOnClickListener { trackPlaceholderClick(it) }

        binding.rlLimitTime.setOnClickListener { trackDefaultClick(it) }

        // 意见反馈
        binding.llFeedback.setOnClickListener { onFeedbackClick(it) }

        // 服务协议
        binding.tvServerProtocol.setOnClickListener { onServiceAgreementClick(it) }

        // 隐私协议
        binding.tvPrivacyProtocol.setOnClickListener { onPrivacyPolicyClick(it) }
    }

    // ==================== Event Handler (doubleSignSuccessEvent) ====================

    /**
     * Called when user double-signs successfully: marks the task data as double-signed
     * and posts it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doubleSignSuccessEvent(event: DoubleSignSuccessEvent) {
        // Setting the flag in place does not notify observers. The reassignment below is what
        // pushes the changed data back through the observers.
        mViewModel.mutableTaskStateData().value?.taskCenterData?.doubleSigned = 1
        mViewModel.mutableTaskStateData().value =
            mViewModel.baseTaskState().copy(mViewModel.mutableTaskStateData().value?.taskCenterData)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_task_center
    }

    override fun initDataObserver() {
        // 观察积分信息 → 更新积分显示
        mViewModel.pointInfoData().observe(this) { pointInfoBean ->
            //积分数据
            updatePointCount(pointInfoBean.todayPoint)
            mDataBinding.tvPoint.text = pointInfoBean.point.toString()
            mDataBinding.tvMoney.text = "≈ ${pointInfoBean.money}元"
        }
        mViewModel.taskStateData().observe(this) {
            if (it != null) {
                // A null state, or one with no taskCenterData, is ignored. Otherwise the data is
                // cached before it is bound.
                it.taskCenterData?.let { taskCenterData ->
                    TaskCenterCache.save(taskCenterData)
                    bindTaskCenterData(taskCenterData)
                }
            }
        }

        mViewModel.loadingData().observe(this) {
            if (it) {
                LoadingUtils.showLoadingDialog(requireContext())
            } else {
                LoadingUtils.closeDialog()
            }
        }
    }

    override fun initVar() {
    }

    override fun initView() {
        hostActivity().showFeedAd(mDataBinding.flAd)

        // 初始化 7 个时间标签

        tabViews.clear()

        // Day 1 to day 7 are added in order, and bindTabs receives them in that order. The clear
        // just before stops a recreated view from adding duplicate or stale tabs.
        tabViews.add(mDataBinding.tabDay1)
        tabViews.add(mDataBinding.tabDay2)
        tabViews.add(mDataBinding.tabDay3)
        tabViews.add(mDataBinding.tabDay4)
        tabViews.add(mDataBinding.tabDay5)
        tabViews.add(mDataBinding.tabDay6)
        tabViews.add(mDataBinding.tabDay7)

        bindClickListeners()

        // When the earn switch is closed, the ad, the VIP badge, the daily tasks and the
        // withdrawal entry are hidden. INVISIBLE keeps their layout space.
        val isEarnOpen = AppSwitch.getInstance().isEarnOpen()
        if (!isEarnOpen) {
            mDataBinding.flAd.visibility = View.INVISIBLE
            mDataBinding.tvVipState.visibility = View.INVISIBLE
            mDataBinding.layoutDailyTask.visibility = View.INVISIBLE
            mDataBinding.tvWithdrawal.visibility = View.INVISIBLE
        }
    }


    /**
     * The first task-center request waits for the lazy load rather than running in initView.
     */
    override fun lazyLoadData() {

        // 初始化首次读取展示的 UI 数据，
        mViewModel.requestTaskCenter(getView())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(payResult: PayResultEvent) {
        // A missing value defaults to 0L, which never counts as today, so the sign-in runs first.
        // The refresh then happens in its callback, which avoids refreshing before the sign-in
        // result is in.
        val time = MMKVUtil.get("ordinary_sign_in_time", 0L) as Long
        if (!TimeUtil.isToday(time)) {
            mViewModel.signIn {
                refreshUserInfo()
                mViewModel.requestTaskCenter(getView())
                mViewModel.requestPointInfo()
            }
        } else {
            refreshUserInfo()
            mViewModel.requestTaskCenter(getView())
            mViewModel.requestPointInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        // While the re-splash ad is showing, this resume is skipped: no resume date is recorded
        // and nothing is refreshed.
        if (ReSplashHelper.isReSplash()) {
            //表示当前拉起了Resplash广告，此时过滤onResume回调
            return
        }
        (activity as MainActivity).setLastResumeDate(DateUtil.getCurrentDate())
        // Points and user info are refreshed on every resume, because binding state or membership
        // may have changed on another screen.
        mViewModel.requestPointInfo()
        refreshUserInfo()
    }


    override fun regEvent(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PointRefreshEvent) {
        // Refreshes only the task list. Point info and user info are left as they are.
        mViewModel.requestTaskCenter(getView())
    }

}
