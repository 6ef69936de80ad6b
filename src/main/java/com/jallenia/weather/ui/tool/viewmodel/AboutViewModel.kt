/*
 * Keeps closePage private and hands it out through closePageEvent typed as LiveData, so the page
 * can observe it but not post through that reference.
 */
package com.jallenia.weather.ui.tool.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jallenia.base.base.BaseRepository
import com.jallenia.base.base.BaseViewModel

/** The about page; true on closePageEvent closes it. */
class AboutViewModel : BaseViewModel<BaseRepository<*>>() {
    private val closePage = MutableLiveData<Boolean>()

    fun closePageEvent(): LiveData<Boolean> = closePage
}
