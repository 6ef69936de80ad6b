/*
 * Loads all groups, fetches a limited keyword list for each one, and shortens long keywords before
 * publishing the groups as LiveData. The fetches for each group run one after another inside the
 * success callback, on the Default dispatcher. The LiveData is set only after every group has been
 * filled.
 */
package com.jallenia.weather.ui.calendar.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jallenia.base.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.JiemengRepository

class JiemengViewModel : BaseViewModel<JiemengRepository>() {
    
    private val groupListLiveData = MutableLiveData<List<com.jallenia.base.data.model.JiemengGroup>>()
    
    fun getGroupList(): MutableLiveData<List<com.jallenia.base.data.model.JiemengGroup>> = groupListLiveData
    
    /**
     * 加载解梦分组数据
     */
    fun jiemengGroupGetAll() {
        launch(
            block = {
                mRepository.getGroupList()
            },
            onSuccess = { groups ->
                withContext(viewModelScope.coroutineContext + Dispatchers.Default) {
                    groups.forEach { group ->
                        val maxCount = if (group.name == "孕妇解梦" || group.name == "梦的百科") 6 else 9
                        // The group named 人物 uses a separate people query with a fixed first
                        // argument of 1 instead of its group id.
                        val keywords = when (group.name) {
                            "人物" -> mRepository.getPeopleKeywordList(1, maxCount)
                            else -> mRepository.getKeywordListByGroupId(group.id, maxCount)
                        }
                        group.keywordList = keywords
                        
                        // 处理关键词长度显示
                        group.keywordList.forEach { keyword ->
                            val maxLength = if (group.name == "孕妇解梦" || group.name == "梦的百科") 10 else 4
                            // Example: with a cutoff of 4, a six-character keyword keeps its first
                            // four characters plus "...", which gives seven characters. Keywords
                            // of four characters or fewer stay unchanged.
                            if (keyword.keyword?.length!! > maxLength) {
                                keyword.keyword = keyword.keyword?.substring(0, maxLength) + "..."
                            }
                        }
                    }
                }
                groupListLiveData.value = groups
            }
        )
    }
}
