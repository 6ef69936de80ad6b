/*
 * Tests the dream-reading view models on local data, without starting BackendServer. The group
 * preview test checks each group's keywords cut to that group's length limit. The class test
 * checks that choosing another class reloads keywords of that class. The search test checks
 * matches for a term and that an empty term clears the list.
 */
package com.jallenia.weather.ui.calendar

import com.jallenia.weather.ui.calendar.viewmodel.JiemengGroupViewModel
import com.jallenia.weather.ui.calendar.viewmodel.JiemengSearchViewModel
import com.jallenia.weather.ui.calendar.viewmodel.JiemengViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.JiemengRepository

@RunWith(RobolectricTestRunner::class)
class JiemengViewModelTest {
    @Test
    fun groupsPreviewTheirKeywordsCutToTheirLimits() {
        val vm = JiemengViewModel()
        vm.jiemengGroupGetAll()
        await { vm.getGroupList().value != null }
        val groups = vm.getGroupList().value!!.associateBy { it.name }
        // Groups come back in this fixed order.
        assertEquals(listOf("人物", "动物", "植物", "物品", "孕妇解梦", "梦的百科"), groups.keys.toList())
        val people = JiemengRepository().getPeopleKeywordList(1, 9).map { it.keyword!! }
        // In 人物, keywords longer than 4 characters keep their first 4 plus "...": a 6-character
        // keyword becomes 4 characters and "...".
        assertEquals(people.map { if (it.length > 4) it.take(4) + "..." else it }, groups["人物"]!!.keywordList.map { it.keyword })
        // Every keyword in 动物 is 4 characters or fewer, so none is cut.
        assertEquals(listOf("蛇", "蛇咬人", "白蛇", "乌龟", "鳄鱼", "喜鹊", "老鹰", "乌鸦"), groups["动物"]!!.keywordList.map { it.keyword })
        val pregnant = groups["孕妇解梦"]!!.keywordList.map { it.keyword }
        assertEquals(5, pregnant.size)
        // The pregnancy group allows 10 characters: this 10-character keyword stays whole.
        assertEquals("孕妇梦见自己生了男孩", pregnant[3])
        // A longer keyword here is cut to its first 10 characters plus "...".
        assertEquals("孕妇梦见去世的亲人来...", pregnant[4])
        assertEquals(4, groups["梦的百科"]!!.keywordList.size)
    }

    @Test
    fun classPageSelectsAClassAndLoadsItsKeywords() {
        val vm = JiemengGroupViewModel()
        vm.jiemengClassGetListByGroupId(2)
        await { vm.getKeywordList().value != null }
        // After loading, the first class is selected by default and its keywords are shown.
        assertEquals(listOf(true, false), vm.getClassList().value!!.map { it.select })
        assertEquals("蛇", vm.getKeywordList().value!!.first().keyword)

        // Setting the index alone changes nothing; updateClassSelection applies it and triggers
        // the keyword reload.
        vm.setSelectedIndex(1)
        vm.updateClassSelection()
        await { vm.getKeywordList().value!!.first().keyword == "喜鹊" }
        assertEquals(listOf(false, true), vm.getClassList().value!!.map { it.select })
        // Every keyword shown belongs to the newly selected class, 22.
        assertTrue(vm.getKeywordList().value!!.all { it.classId == 22 })
    }

    @Test
    fun searchFindsMatchingKeywordsAndAnEmptyQueryClears() {
        val vm = JiemengSearchViewModel()
        vm.jiemengKeywordGetListByKeyword("蛇")
        await { vm.getKeywordList().value != null }
        assertEquals(listOf("蛇", "蛇咬人", "白蛇", "孕妇梦见蛇缠身"), vm.getKeywordList().value!!.map { it.keyword })
        assertTrue(vm.getKeywordList().value!!.all { !it.content.isNullOrEmpty() })
        // An empty query clears the list synchronously, so no await is needed before the check.
        vm.jiemengKeywordGetListByKeyword("")
        assertEquals(emptyList<Any>(), vm.getKeywordList().value)
    }
}
