/*
 * Searches keywords by text and publishes the matches as LiveData. A non-empty keyword is sent to
 * the repository. An empty keyword publishes an empty list directly, without any request.
 */
package com.jallenia.weather.ui.calendar.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jallenia.base.base.BaseViewModel
import unnamed.JiemengRepository

class JiemengSearchViewModel : BaseViewModel<JiemengRepository>() {
    
    private val keywordListLiveData = MutableLiveData<List<com.jallenia.base.data.model.JiemengKeyword>>()
    
    fun getKeywordList(): MutableLiveData<List<com.jallenia.base.data.model.JiemengKeyword>> = keywordListLiveData
    
    /**
     * 搜索关键词
     */
    fun jiemengKeywordGetListByKeyword(keyword: String) {
        if (keyword.isNotEmpty()) {
            launch(
                block = {
                    mRepository.getKeywordListByKeyword(keyword)
                },
                onSuccess = { keywords ->
                    keywordListLiveData.value = keywords
                }
            )
        } else {
            // Publishing an empty list, rather than keeping the old value, means an empty query
            // also removes earlier results.
            keywordListLiveData.value = arrayListOf()
        }
    }
}
