/*
 * Holds the category list and keyword list for one group, each exposed as LiveData. Loading
 * categories by group id publishes them, then marks the category at the stored selected index and,
 * when that category's id is nonzero, loads its keywords, so the keyword list follows the
 * selection. setSelectedIndex only stores the index, and updateClassSelection must run afterwards
 * to apply it to the current list.
 */
package com.jallenia.weather.ui.calendar.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jallenia.base.base.BaseViewModel
import unnamed.JiemengRepository

class JiemengGroupViewModel : BaseViewModel<JiemengRepository>() {
    
    private val classListLiveData = MutableLiveData<List<com.jallenia.base.data.model.JiemengClass>>()
    private val keywordListLiveData = MutableLiveData<List<com.jallenia.base.data.model.JiemengKeyword>>()
    
    /**
     * Position of the category to mark, starting at the first entry; it is not checked against the
     * list size.
     */
    private var selectedIndex = 0
    
    fun getClassList(): MutableLiveData<List<com.jallenia.base.data.model.JiemengClass>> = classListLiveData
    
    fun getKeywordList(): MutableLiveData<List<com.jallenia.base.data.model.JiemengKeyword>> = keywordListLiveData
    
    /**
     * 根据group_id加载分类列表
     */
    fun jiemengClassGetListByGroupId(groupId: Int) {
        launch(
            block = {
                mRepository.getClassListByGroupId(groupId)
            },
            onSuccess = { classes ->
                classListLiveData.value = classes
                // 按当前选中索引更新分类的选中状态
                updateClassSelection()
            }
        )
    }
    
    /**
     * 根据class_id加载关键词列表
     */
    fun jiemengKeywordGetListByClassId(classId: Int) {
        launch(
            block = {
                mRepository.getKeywordListByClassId(classId)
            },
            onSuccess = { keywords ->
                keywordListLiveData.value = keywords
            }
        )
    }
    
    /**
     * 设置选中的分类索引
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }
    
    /**
     * 更新分类的选中状态
     */
    fun updateClassSelection() {
        val classList = classListLiveData.value
        // A null list or a negative index changes nothing. An index past the end clears every flag
        // and leaves the id at 0, so no keywords are loaded.
        if (classList != null && selectedIndex >= 0) {
            var currentClassId = 0
            // Example: with three categories and index 1, only the second is marked, and its id
            // drives the keyword load.
            classList.forEachIndexed { index, classData ->
                if (index == selectedIndex) {
                    classData.select = true
                    currentClassId = classData.id
                } else {
                    classData.select = false
                }
            }
            // The same list is assigned again after its flags were changed in place, so observers
            // receive the new selection state.
            classListLiveData.value = classList
            
            // 加载选中分类的关键词
            if (currentClassId != 0) {
                jiemengKeywordGetListByClassId(currentClassId)
            }
        }
    }
}
