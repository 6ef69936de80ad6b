/*
 * Runs a lot-drawing screen. A random lot number from 1 to 100 is drawn, the view model is asked
 * for that lot and for today's lunar date, and the two observers fill the text views and poem
 * lists. Each draw plays a shake animation once an ad closes, and the animation's end switches the
 * screen to the result layout. A reward ad then reveals the sign-off layout. The redraw button
 * repeats the draw and animation cycle, and the same poems list feeds both poem adapters.
 */
package com.jallenia.weather.ui.calendar.activity

import android.animation.Animator
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.jallenia.ad.util.ReSplashHelper
import com.jallenia.base.data.model.LunarDate
import com.jallenia.base.data.model.Sign
import com.jallenia.weather.AdBaseActivity
import com.jallenia.weather.databinding.ActivitySmartLotBinding
import com.jallenia.weather.ui.calendar.adapter.NewLunarSignPoemsAdapter
import com.jallenia.weather.ui.calendar.adapter.SignOffPoemsAdapter
import com.jallenia.weather.ui.calendar.viewmodel.SmartLotModel
import com.szlkfn.zhkeweather.R
import unnamed.ActivityRouter
import unnamed.AdConfigManager
import unnamed.AdManager
import unnamed.AdRewardDialogFragment
import unnamed.ClickTracker
import unnamed.DateUtil
import unnamed.EventTracker
import unnamed.NumberUtil
import unnamed.ViewHelper

class SmartLotActivity : AdBaseActivity<SmartLotModel, ActivitySmartLotBinding>() {
    
    /**
     * Stay null until setupPoemsLists builds them; if sign data arrived before that, the safe-call
     * setList calls in updateSignInfo would do nothing.
     */
    private var lunarSignAdapter: NewLunarSignPoemsAdapter? = null
    private var signOffGridAdapter: SignOffPoemsAdapter? = null
    private var signOffListAdapter: SignOffPoemsAdapter? = null
    /**
     * Makes the reward-ad dialog in onResume open only once per activity instance, not on every
     * return to the foreground.
     */
    private var hasShowAd = false
    /**
     * Rebuilt from the current sign on every sign emission and handed to the adapters, so only
     * updateSignInfo should change them.
     */
    private var poems = mutableListOf<String>()
    private var interpretations = mutableListOf<String>()
    /**
     * Set by drawRandomSign before loadSign, so the number shown in updateSignInfo is the one last
     * requested.
     */
    private var signNumber = 1
    private val chineseNumbers = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")

    override fun getLayoutId(): Int = R.layout.activity_smart_lot

    override fun initView() {
        setupLotView()
        setupPoemsLists()
        initListener()
        ViewHelper.cancelLongClick(mDataBinding.ivSignFirst)
        ViewHelper.cancelLongClick(mDataBinding.ivSmartSignOff)
    }

    /**
     * Each emission overwrites the views, so a redraw simply replaces the previous lot's text.
     */
    override fun initDataObserver() {
        mViewModel.getLunarDateData().observe(this) { date ->
            updateDate(date)
        }

        mViewModel.getSignData().observe(this) { signList ->
            updateSignInfo(signList)
        }
    }

    private fun updateDate(date: LunarDate) {
        mDataBinding.tvDate.text = "${date.year}年${date.month}月${date.day}  农历${date.lunarMonth}${date.lunarDay}"
    }

    /**
     * An empty list leaves every view and list untouched, so the previous lot stays on screen;
     * otherwise only the first sign is used.
     */
    private fun updateSignInfo(signList: List<Sign>) {
        if (signList.isNotEmpty()) {
            val sign = signList[0]
            mDataBinding.tvSignNumber.text = "第${NumberUtil.format(signNumber)}签"
            mDataBinding.tvSignNumberSecond.text = "第${NumberUtil.format(signNumber)}签"
            mDataBinding.tvSignTitle.text = "【${sign.biaoti}】"
            // Clearing first makes a redraw replace the old lines instead of appending to them.
            poems.clear()
            interpretations.clear()
            mDataBinding.tvJieshuoTitle.text = sign.jieshuoBiaoti
            mDataBinding.tvJixiong.text = sign.jixiong
            mDataBinding.tvXianji.text = sign.xianji
            mDataBinding.tvJieqianshi.text = sign.jieqianshi
            mDataBinding.tvJieshuo.text = sign.jieshuo
            sign.qianshi?.let {
                // qianshi holds a bracketed, quoted, comma-separated list; for example ["a","b"]
                // loses its quotes and brackets to become a,b and splits into a and b; a comma
                // inside a line would split it as well.
                val poem = it.replace("\"", "")
                    .replace("[", "")
                    .replace("]", "")
                    .split(",")
                poem.forEach {
                    poems.add(it)
                }
            }

            lunarSignAdapter?.setList(poems)
            signOffGridAdapter?.setList(poems)

            if(sign.shiyi != null) {
                // Splitting on quotes turns ["x","y"] into [, x, ",", y and ]; the loop drops the
                // first and last pieces and the bare comma pieces, leaving x and y.
                val interpretation = sign.shiyi
                    ?.split("\"")
                interpretation?.forEachIndexed { index, str ->
                    if(index != 0 && index != interpretation.size -1 && "," != str) interpretations.add(str)
                }
            }
            // Runs even when shiyi is null, which leaves the interpretation list empty after the
            // clear above.
            signOffListAdapter?.setList(interpretations)
        }
    }

    override fun initVar() {
        setAutoAdSkip(true)
    }

    /**
     * Today's date is requested for the header, then the first lot is drawn at once, so the screen
     * opens straight into the animation.
     */
    fun setupLotView() {
        val year = DateUtil.getYear()
        val month = DateUtil.getMonth()
        val day = DateUtil.getDay()
        mViewModel.loadLunarDate(
            year,
            month,
            day
        )

        // Only the end of the shake animation matters: it hides the animation, draw and sign-off
        // layouts and shows the result layout.
        mDataBinding.lottieShake.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                mDataBinding.layoutAnimation.visibility = View.GONE
                mDataBinding.layoutDraw.visibility = View.GONE
                mDataBinding.layoutResult.visibility = View.VISIBLE
                mDataBinding.layoutSignOff.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        // Draw initial lot
        drawRandomSign()
        playLotAnimation()
    }

    private fun drawRandomSign() {
        // Both ends are inclusive, so any lot from 1 to 100 can be drawn.
        signNumber = (1..100).random()
        mViewModel.loadSign(signNumber)
    }

    private fun setupPoemsLists() {
        val poemsListLayoutManager = LinearLayoutManager(this)
        poemsListLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mDataBinding.rvLunarPoems.layoutManager = poemsListLayoutManager
        lunarSignAdapter = NewLunarSignPoemsAdapter(R.layout.item_new_lunar_sign_poems, null)
        mDataBinding.rvLunarPoems.adapter = lunarSignAdapter

        signOffGridAdapter = SignOffPoemsAdapter(R.layout.item_sign_off_poems, null)
        // The poem lines are laid out two per row in the sign-off section.
        val signOffGridLayoutManager = GridLayoutManager(this, 2)
        mDataBinding.rvSignOffPoems.layoutManager = signOffGridLayoutManager
        mDataBinding.rvSignOffPoems.adapter = signOffGridAdapter

        signOffListAdapter = SignOffPoemsAdapter(R.layout.item_sign_off_poems, null)
        mDataBinding.rvInterpretation.layoutManager = LinearLayoutManager(this)
        mDataBinding.rvInterpretation.adapter = signOffListAdapter

    }

    private fun initListener() {
        mDataBinding.ivBack.setOnClickListener {
            ClickTracker.trackClick(it)
            finish()
        }

        mDataBinding.ivJump.setOnClickListener {
            ClickTracker.trackClick(it)
            ActivityRouter.open(this)
        }

        mDataBinding.ivSignFirst.setOnClickListener { ClickTracker.trackClick(it) }

        // The sign-off layout becomes visible only in the reward callback; if no reward is given,
        // the result stays on screen.
        mDataBinding.ivSmartSignOff.setOnClickListener {
            ClickTracker.trackClick(it)
            EventTracker.onEvent("sign_huangdaxian")
            AdManager.showAd(this, onReward = {
                mDataBinding.layoutDraw.visibility = View.GONE
                mDataBinding.layoutResult.visibility = View.GONE
                mDataBinding.layoutSignOff.visibility = View.VISIBLE
            })
        }

        // The draw layout is shown again and the result is hidden, and the result comes back only
        // when the new animation ends.
        mDataBinding.tvRedraw.setOnClickListener {
            ClickTracker.trackClick(it)
            // Draw a new lot
            drawRandomSign()
            mDataBinding.layoutDraw.visibility = View.VISIBLE
            mDataBinding.layoutResult.visibility = View.GONE
            mDataBinding.layoutSignOff.visibility = View.GONE
            EventTracker.onEvent("sign_huangdaxian")
            playLotAnimation()
        }
    }

    /**
     * The animation starts only in the ad's close callback, so the result layout appears only
     * after the ad has closed and the animation has ended.
     */
    private fun playLotAnimation() {
        AdManager.showAd(this, onClose = {
            mDataBinding.lottieShake.setAnimation("json/yaoqian2.json")
            mDataBinding.layoutAnimation.visibility = View.VISIBLE
            mDataBinding.lottieShake.playAnimation()
        })
    }

    override fun onResume() {
        super.onResume()
        // The ad check comes before the re-splash check, so the one-time ad is shown even when the
        // early return below is taken.
        if (!hasShowAd) {
            hasShowAd = true
            showSmartLotAd()
        }
        // Returning here skips recording the resume date for a re-splash resume.
        if (ReSplashHelper.isReSplash()) {
            return
        }
        setLastResumeDate(DateUtil.getCurrentDate())
    }

    /**
     * Both callbacks are empty, so success or failure of the dialog ad changes nothing on this
     * screen.
     */
    fun showSmartLotAd() {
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
