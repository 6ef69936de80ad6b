/*
 * Builds the about screen: it fills version and channel labels from AppInfo and wires each entry
 * row to a click tracker and then to a web page, the feedback screen or a contact action. It also
 * shows or hides two entries by the logged-in user's valid flag. When the view model's close-page
 * event turns true, the fragment broadcasts a logout through EventBus and finishes the host
 * activity.
 */
package com.jallenia.weather.ui.tool.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View

import com.jallenia.base.config.AppInfo
import com.jallenia.base.manager.LoginManager
import com.jallenia.base.util.ToastUtil
import com.jallenia.weather.AdBaseActivity
import com.jallenia.weather.base.AdBaseFragment
import com.jallenia.weather.databinding.FragmentAboutBinding
import com.jallenia.weather.ui.tool.viewmodel.AboutViewModel
import com.jallenia.weather.ui.web.WebViewActivity
import com.didichuxing.doraemonkit.util.ClipboardUtils
import com.szlkfn.zhkeweather.R

import unnamed.AdHelper
import unnamed.ClickTracker
import unnamed.ContactSettings
import org.greenrobot.eventbus.EventBus
import unnamed.LogoutEvent

class AboutFragment : AdBaseFragment<AboutViewModel, FragmentAboutBinding>() {


    override fun getLayoutId(): Int {
        return R.layout.fragment_about
    }

    override fun initDataObserver() {
        // The observer is bound to the fragment's lifecycle, and a false value does nothing. The
        // logout event is posted before finish so that subscribers get it while the activity still
        // exists.
        mViewModel.closePageEvent().observe(this) {
            if (it) {
                EventBus.getDefault().post(LogoutEvent(-1))
                requireActivity().finish()
            }
        }
    }

    override fun initView() {

        TextUtils.isEmpty(LoginManager.getUserInfo()?.inviteCode)

        val version = AppInfo.version
        mDataBinding.versionText.text = "版本号" + version
        // The same version appears twice in different forms, so "1.2.0" shows as the label text
        // plus 1.2.0 in one view and as V1.2.0 in the other.
        mDataBinding.versionLabel.text = "V"+version
        // Channel and sub-channel are joined with a hyphen, so channel a with sub-channel b shows
        // as a-b.
        mDataBinding.channelText.text = "渠道号：${AppInfo.channel}-${AppInfo.subChannel}"


        mDataBinding.back.setOnClickListener {
            ClickTracker.trackClick(it)
            requireActivity().finish()
        }
        mDataBinding.privacyPolicy.setOnClickListener {
            ClickTracker.trackClick(it)
            // Both legal entries open WebViewActivity with the page address passed under the "url"
            // extra key.
            val mIntent = Intent(activity, WebViewActivity::class.java)
            mIntent.putExtra("url", "https://www.weather-docs.example/policy.html?id=YOUR_APP_ID")
            startActivity(mIntent)
        }
        mDataBinding.userAgreement.setOnClickListener {
            ClickTracker.trackClick(it)
            val mIntent = Intent(activity, WebViewActivity::class.java)
            mIntent.putExtra("url", "https://www.weather-docs.example/server.html?id=YOUR_APP_ID")
            startActivity(mIntent)
        }
        mDataBinding.feedback.setOnClickListener {
            ClickTracker.trackClick(it)
            startActivity(Intent(activity, NewFeedBackActivity::class.java))
        }
        mDataBinding.contactUs.setOnClickListener {
            ClickTracker.trackClick(it)

            // The four ContactSettings checks are independent, so one tap can open several pages
            // and copy the number as well. If all four are false, the tap is only tracked.
            if (ContactSettings.opensContactPage()) {
                //跳转
               AdHelper.openContactPage(activity as AdBaseActivity<*, *>)
            }

            if (ContactSettings.copiesContactNumber()) {
                ClipboardUtils.copyText("123456789")
                ToastUtil.showShort("复制成功")
            }

            if (ContactSettings.opensServicePage()) {
                //跳转
                AdHelper.openServicePage(activity as AdBaseActivity<*, *>)
            }

            if (ContactSettings.opensSupportPage()) {
                //跳转
               AdHelper.openSupportPage(activity as AdBaseActivity<*, *>)
            }
        }

        // These two entries only record the click.
        mDataBinding.validUserEntry.setOnClickListener {
            ClickTracker.trackClick(it)
        }

        mDataBinding.validUserExtraEntry.setOnClickListener {
            ClickTracker.trackClick(it)
        }

        // Only an explicit valid value of 0 hides the entries. Missing user info compares as null,
        // not 0, so the entries stay visible.
        if (LoginManager.getUserInfo()?.valid == 0) {
            mDataBinding.validUserEntry.visibility = View.GONE
            mDataBinding.validUserExtraEntry.visibility = View.GONE
        } else {
            mDataBinding.validUserEntry.visibility = View.VISIBLE
            mDataBinding.validUserExtraEntry.visibility = View.VISIBLE
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }

}
