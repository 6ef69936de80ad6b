/*
 * Shows the about page in this activity's container, adding AboutFragment only when the container
 * is empty.
 */
package com.jallenia.weather.ui.other.activity

import com.jallenia.base.base.BaseRepository
import com.jallenia.base.base.BaseViewModel
import com.jallenia.weather.AdBaseActivity
import com.jallenia.weather.databinding.ActivityAboutBinding
import com.jallenia.weather.ui.tool.activity.AboutFragment
import com.szlkfn.zhkeweather.R

/** Hosts the about page. */
class AboutActivity : AdBaseActivity<BaseViewModel<BaseRepository<*>>, ActivityAboutBinding>() {
    override fun getLayoutId() = R.layout.activity_about

    override fun initView() {
        // After recreation the fragment manager restores the fragment, so checking first avoids
        // adding a second copy.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, AboutFragment()).commitNow()
        }
    }

    override fun initDataObserver() {}
}
