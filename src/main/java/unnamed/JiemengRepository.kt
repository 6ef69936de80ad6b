/*
 * Serves the dream dictionary from one asset file, parsed once per process into a shared Book of
 * groups, classes and keywords. Every query filters those lists in memory and returns copies, so
 * the cached Book itself is never handed out.
 */
package unnamed

import com.jallenia.base.base.BaseRepository
import com.jallenia.base.data.model.JiemengClass
import com.jallenia.base.data.model.JiemengGroup
import com.jallenia.base.data.model.JiemengKeyword
import com.jallenia.base.util.Utils
import org.json.JSONArray
import org.json.JSONObject

/**
 * The dream dictionary, read from assets/json/jiemeng.json: groups [id, name], classes
 * [id, groupId, name] and keywords [classId, keyword, meaning] (a keyword's id is its place + 1).
 * The people list is the keywords of the 人物 group's classes.
 */
class JiemengRepository : BaseRepository<JiemengKeyword>() {
    private class Book(val groups: List<JiemengGroup>, val classes: List<JiemengClass>, val keywords: List<JiemengKeyword>)

    /**
     * Double-checked locking on the volatile cache: only one thread loads, and later calls skip
     * the lock.
     */
    private fun book(): Book = cached ?: synchronized(JiemengRepository::class.java) {
        cached ?: load().also { cached = it }
    }

    /**
     * A missing asset or a parse error propagates. Nothing is cached then, so the next call tries
     * again.
     */
    private fun load(): Book {
        val text = Utils.getApp().assets.open("json/jiemeng.json").use { it.readBytes().toString(Charsets.UTF_8) }
        val json = JSONObject(text)
        // Each entry of the named top-level array, itself an array of fields.
        fun rows(name: String) = json.getJSONArray(name).let { a -> (0 until a.length()).map { a.getJSONArray(it) } }
        return Book(
            rows("groups").map { JiemengGroup(it.getInt(0), it.getString(1)) },
            rows("classes").map { JiemengClass(it.getInt(0), it.getInt(1), it.getString(2)) },
            rows("keywords").mapIndexed { i, r: JSONArray -> JiemengKeyword(i + 1, r.getInt(0), r.getString(1), r.getString(2)) }
        )
    }

    /** Fresh copies, so callers may change them. */
    fun getGroupList(): List<JiemengGroup> = book().groups.map { it.copy() }

    fun getClassListByGroupId(groupId: Int): List<JiemengClass> =
        book().classes.filter { it.groupId == groupId }.map { it.copy() }

    fun getKeywordListByClassId(classId: Int): List<JiemengKeyword> =
        book().keywords.filter { it.classId == classId }.map { it.copy() }

    /** The first [max] keywords of the group's classes. */
    fun getKeywordListByGroupId(groupId: Int, max: Int): List<JiemengKeyword> {
        val classIds = book().classes.filter { it.groupId == groupId }.map { it.id }.toSet()
        // Keeps file order across the classes and stops after [max] entries.
        return book().keywords.filter { it.classId in classIds }.take(max).map { it.copy() }
    }

    /** Page [page] (from 1) of [size] people keywords. */
    fun getPeopleKeywordList(page: Int, size: Int): List<JiemengKeyword> {
        // Without a group named 人物 there are no people keywords.
        val people = book().groups.firstOrNull { it.name == "人物" } ?: return emptyList()
        val classIds = book().classes.filter { it.groupId == people.id }.map { it.id }.toSet()
        // page starts at 1: page 2 of size 20 skips 20 keywords and returns the next 20. A page
        // below 1 makes the drop count negative, which drop rejects with an exception.
        return book().keywords.filter { it.classId in classIds }.drop((page - 1) * size).take(size).map { it.copy() }
    }

    /** The keywords that contain [keyword]. */
    fun getKeywordListByKeyword(keyword: String): List<JiemengKeyword> =
        book().keywords.filter { it.keyword?.contains(keyword) == true }.map { it.copy() }

    companion object {
        /**
         * Volatile, so a Book set under the lock is seen by threads that read without it.
         */
        @Volatile
        private var cached: Book? = null
    }
}
