/*
 * Holds the feedback form between the page and the server. The kind list comes from
 * loadSuggestions; selectSuggestion records the pick and publishes its tags, and clearSuggestions
 * then marks it in the list. Description and phone are plain strings the page sets, and submit
 * sends them with the picked kind and imageUrl in one request.
 */
package com.jallenia.weather.ui.tool.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jallenia.base.base.BaseRepository
import com.jallenia.base.base.BaseViewModel
import com.jallenia.base.data.bean.FeedbackTypeBean
import com.jallenia.base.data.bean.OssConfigBean
import com.jallenia.base.data.net.Result
import com.jallenia.base.data.net.execute
import com.jallenia.base.data.net.getApi
import com.jallenia.base.util.ToastUtil

/** The feedback form: the kind picked, its description, a phone number and one uploaded image. */
class FeedBackViewModel : BaseViewModel<BaseRepository<*>>() {
    val suggestionList = MutableLiveData<List<FeedbackTypeBean>>()
    val imageUrl = MutableLiveData<String>()
    /** The phrases of the kind picked. */
    val descTags = MutableLiveData<List<String>>()
    val submitResult = MutableLiveData<Boolean>()
    val ossConfig = MutableLiveData<OssConfigBean>()

    /**
     * Null until selectSuggestion accepts a position; submit then sends an empty "type".
     */
    private var selected: FeedbackTypeBean? = null
    private var descText = ""
    private var phone = ""

    val desc: String get() = descText

    fun setDesc(s: String) {
        descText = s
    }

    fun setPhone(s: String) {
        phone = s
    }

    fun loadSuggestions() {
        launch(block = { execute { getApi().getFeedbackTypes(HashMap()) } }, onSuccess = {
            if (it is Result.Success) suggestionList.value = it.data else ToastUtil.showShort((it as Result.Error).message)
        })
    }

    fun selectSuggestion(position: Int) {
        // A position outside the loaded list, or no list yet, leaves the previous pick unchanged.
        val type = suggestionList.value?.getOrNull(position) ?: return
        selected = type
        descTags.value = type.tags
    }

    /** Clears the marks of the kinds not picked, so the list shows the one picked. */
    fun clearSuggestions() {
        suggestionList.value?.forEach { it.isSelect = it === selected }
        // The items are changed in place, so the same list is set again to make observers redraw.
        suggestionList.value = suggestionList.value
    }

    fun clearImage() {
        // submit treats an empty url like a missing one and asks for the upload settings again.
        imageUrl.value = ""
    }

    /**
     * Without an image yet, asks for the upload settings (their arrival opens the image pick);
     * with one, sends the feedback, and submitResult tells of its success.
     */
    fun submit() {
        val url = imageUrl.value
        if (url.isNullOrEmpty()) {
            launch(block = { execute { getApi().getOssConfig(HashMap()) } }, onSuccess = {
                if (it is Result.Success) ossConfig.value = it.data else ToastUtil.showShort((it as Result.Error).message)
            })
            return
        }
        val params = hashMapOf("type" to selected?.name.orEmpty(), "desc" to descText, "phone" to phone, "imageUrl" to url)
        launch(block = { execute { getApi().submitFeedback(params) } }, onSuccess = {
            if (it is Result.Success) submitResult.value = true else ToastUtil.showShort((it as Result.Error).message)
        })
    }
}
