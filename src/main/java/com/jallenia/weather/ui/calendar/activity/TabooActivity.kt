/*
 * Shows two lists of activity categories. Each category is a tab label with an icon and child
 * items from tabooList at the same index. One data pass builds two group lists that share the same
 * child lists but use different icon sets and a different second adapter argument. Two tab buttons
 * switch which RecyclerView is visible. The content is fixed in code, so no view-model data is
 * observed, and onResume shows an ad dialog once per instance.
 */
package com.jallenia.weather.ui.calendar.activity

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.jallenia.ad.util.ReSplashHelper
import com.jallenia.base.data.bean.ExpandGroupData
import com.jallenia.weather.AdBaseActivity
import com.jallenia.weather.databinding.ActivityTabooBinding
import com.jallenia.weather.ui.calendar.adapter.TabooGroupAdapter
import com.jallenia.weather.ui.calendar.viewmodel.SmartLotModel
import com.szlkfn.zhkeweather.R
import unnamed.AdConfigManager
import unnamed.AdRewardDialogFragment
import unnamed.ClickTracker
import unnamed.DateUtil

class TabooActivity : AdBaseActivity<SmartLotModel, ActivityTabooBinding>() {
    /**
     * The order of the labels must match the order of the arrays in tabooList and the index
     * branches in setupGroupAdapters, because all three are paired by index.
     */
    private val tabs = arrayOf("热门", "婚姻", "生活", "工商", "建筑", "祭祀")
    private var hasShowAd = false
    
    /**
     * Each inner array holds the child items of the tab at the same position, six arrays for six
     * tabs, and some items appear under more than one tab.
     */
    private val tabooList = arrayOf(
        arrayOf("嫁娶", "入宅", "会亲友", "开市", "出行", "订盟", "置产", "盖屋", "祈福"),
        arrayOf("嫁娶", "纳采", "纳婿", "安床", "问名", "合账"),
        arrayOf("会亲友", "出行", "扫舍", "入学", "理发", "习艺", "伐木", "栽种", "求医", "探病", "针灸", "移徙"),
        arrayOf("开市", "开仓", "出货财", "赴任", "订盟", "纳财", "立券", "交易", "置产"),
        arrayOf("入宅", "盖屋", "开渠", "动土", "作灶", "造仓", "作梁", "上梁", "掘井"),
        arrayOf("祭祀", "求嗣", "开光", "祈福", "入殓", "安葬", "安香", "修坟", "行丧")
    )

    override fun getLayoutId(): Int = R.layout.activity_taboo

    override fun initView() {
        setupGroupAdapters()
        initListener()
    }

    override fun initDataObserver() {
        // No observers needed for static content
    }

    private fun initListener() {
        mDataBinding.ivBack.setOnClickListener {
            ClickTracker.trackClick(it)
            finish()
        }

        // Each tab button gives itself the first colour and the other tab the second colour, and
        // shows only its own list, so exactly one list is visible after any click.
        mDataBinding.tvFirstTab.setOnClickListener {
            ClickTracker.trackClick(it)
            mDataBinding.tvFirstTab.setTextColor(Color.parseColor("#FFFCFC"))
            mDataBinding.tvSecondTab.setTextColor(Color.parseColor("#80ffffff"))
            mDataBinding.rvFirstGroup.visibility = View.VISIBLE
            mDataBinding.rvSecondGroup.visibility = View.GONE
        }

        mDataBinding.tvSecondTab.setOnClickListener {
            ClickTracker.trackClick(it)
            mDataBinding.tvFirstTab.setTextColor(Color.parseColor("#80ffffff"))
            mDataBinding.tvSecondTab.setTextColor(Color.parseColor("#FFFCFC"))
            mDataBinding.rvFirstGroup.visibility = View.GONE
            mDataBinding.rvSecondGroup.visibility = View.VISIBLE
        }
    }

    /**
     * Both adapters receive the same childList instance, so group i in either list shows
     * tabooList[i].
     */
    fun setupGroupAdapters() {
        val data = mutableListOf<ExpandGroupData?>()
        val selectedData = mutableListOf<ExpandGroupData?>()
        val childList = mutableListOf<List<String>?>()

        // Setup main data
        for (i in tabs.indices) {
            // Only indices 0 to 5 have branches; a seventh tab would get no group entry, and the
            // group lists would stop lining up with childList.
            when (i) {
                0 -> {
                    data.add(ExpandGroupData(tabs[i], R.drawable.icon_taboo_hot))
                    selectedData.add(ExpandGroupData(tabs[i], R.drawable.icon_taboo_hot_red))
                }
                1 -> {
                    data.add(ExpandGroupData(tabs[i], R.drawable.icon_taboo_heart))
                    selectedData.add(ExpandGroupData(tabs[i], R.drawable.icon_taboo_heart_red))
                }
                2 -> {
                    data.add(ExpandGroupData(tabs[i], R.drawable.icon_taboo_life))
                    selectedData.add(ExpandGroupData(tabs[i], R.drawable.icon_taboo_life_red))
                }
                3 -> {
                    data.add(ExpandGroupData(tabs[i], R.drawable.icon_taboo_business))
                    selectedData.add(ExpandGroupData(tabs[i], R.drawable.icon_taboo_business_red))
                }
                4 -> {
                    data.add(ExpandGroupData(tabs[i], R.drawable.icon_taboo_architecture))
                    selectedData.add(ExpandGroupData(tabs[i], R.drawable.icon_taboo_architecture_red))
                }
                5 -> {
                    data.add(ExpandGroupData(tabs[i], R.drawable.icon_taboo_burner))
                    selectedData.add(ExpandGroupData(tabs[i], R.drawable.icon_taboo_burner_red))
                }
            }
        }

        // Setup secondary data
        tabooList.forEach { array ->
            childList.add(array.toList())
        }

        // The first list uses the plain icons and passes 0 to the adapter.
        mDataBinding.rvFirstGroup.layoutManager = LinearLayoutManager(this)
        val groupAdapter1 = TabooGroupAdapter(R.layout.item_taboo_group_view,
            0, data, childList)
        mDataBinding.rvFirstGroup.adapter = groupAdapter1

        mDataBinding.rvSecondGroup.layoutManager = LinearLayoutManager(this)
        // The second list uses the red icon variants and passes 1, with the same group labels and
        // children as the first list.
        val groupAdapter2 = TabooGroupAdapter(R.layout.item_taboo_group_view,
            1, selectedData, childList,
        )
        mDataBinding.rvSecondGroup.adapter = groupAdapter2
    }

    override fun onResume() {
        super.onResume()
        // The flag is set before the ad call, so the dialog is attempted only once even if
        // showTabooAd shows nothing.
        if (!hasShowAd) {
            hasShowAd = true
            showTabooAd()
        }
        // A re-splash resume returns here without updating the last resume date.
        if (ReSplashHelper.isReSplash()) {
            return
        }
        setLastResumeDate(DateUtil.getCurrentDate())
    }

    fun showTabooAd() {
        // Nothing is requested when ads are switched off, and both callbacks ignore the outcome.
        if (AdConfigManager.isShowAd()) {
            AdRewardDialogFragment.getInstance().showAd(this, object : AdRewardDialogFragment.Callback {
                override fun onSuccess() {
                }
                override fun onError(error: String) {
                }
            })
        }
    }
}
