/*
 * Adds ads and the membership offer to the app's base screen. A subclass opts into interstitials
 * by overriding enterLoadInterstitialAd and outLoadInterstitialAd. onResume shows the entering ad
 * once per screen instance, and back shows the leaving ad before the screen closes. Subclasses and
 * their fragments call the reward video, feed ad and pay dialog; a completed payment is announced
 * on EventBus as PayResultEvent.
 */
package com.jallenia.weather

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.jallenia.base.base.BaseActivity
import com.jallenia.base.base.BaseViewModel
import com.jallenia.base.util.ToastUtil
import org.greenrobot.eventbus.EventBus
import unnamed.AdManager
import unnamed.MemberPayHelper
import unnamed.PayResultEvent

/** A screen that carries the app's ads: reward videos, feed ads and the interstitial on entering or leaving. */
abstract class AdBaseActivity<VM : BaseViewModel<*>, DB : ViewBinding> : BaseActivity<VM, DB>() {
    /**
     * A Handler on the main looper, which subclasses use to post work to the UI thread.
     */
    val mHandler = Handler(Looper.getMainLooper())
    /**
     * Only takes effect when it is set through setAutoAdSkip before the first onResume.
     */
    private var autoAdSkip = false
    /**
     * Set on the first show, so later resumes of the same screen show no entering ad.
     */
    private var enterAdShown = false

    /** True shows an interstitial when the screen first comes up. */
    open fun enterLoadInterstitialAd(): Boolean = false

    /** True shows an interstitial when the user leaves with back. */
    open fun outLoadInterstitialAd(): Boolean = false

    /** Skips the automatic entering ad; the screen shows its own. */
    fun setAutoAdSkip(skip: Boolean) {
        autoAdSkip = skip
    }

    /** Records the day ("yyyy-MM-dd") the user last came back to the app. */
    fun setLastResumeDate(date: String) {
        // Stored in the "ad_status" preferences under "last_resume_date"; the caller passes the
        // date already formatted.
        getSharedPreferences("ad_status", Context.MODE_PRIVATE).edit().putString("last_resume_date", date).apply()
    }

    /** Plays a reward video; [onReward] runs once it has been watched. */
    fun showRewardVideo(fromTask: Boolean = false, onReward: () -> Unit) {
        AdManager.showAd(this, onReward = onReward)
    }

    fun showFeedAd(container: ViewGroup) {
        AdManager().loadFeedAd(this, container)
    }

    fun loadFeedAd(container: ViewGroup) = showFeedAd(container)

    /** Offers the membership; "立即开通" goes to the purchase, and a paid one is posted as PayResultEvent. */
    fun showRechargeVipDialog() {
        android.app.AlertDialog.Builder(this).setTitle("开通会员").setMessage("开通会员，免广告，享更多福利")
            .setPositiveButton("立即开通") { _, _ ->
                MemberPayHelper.getInstance().pay(this, object : MemberPayHelper.Callback {
                    override fun onSuccess() {
                        EventBus.getDefault().post(PayResultEvent())
                    }

                    override fun onFailure(error: String) {
                        ToastUtil.showShort("未完成支付")
                    }
                })
            }
            .setNegativeButton("取消", null).show()
    }

    override fun onResume() {
        super.onResume()
        // enterAdShown is set before the ad is shown, so a resume while the ad is up does not show
        // a second one.
        if (!enterAdShown && !autoAdSkip && enterLoadInterstitialAd()) {
            enterAdShown = true
            AdManager.showAd(this)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // With a leaving ad, the screen closes only in onClose, after the ad is gone.
        if (outLoadInterstitialAd()) AdManager.showAd(this, onClose = { super.onBackPressed() })
        else super.onBackPressed()
    }
}
