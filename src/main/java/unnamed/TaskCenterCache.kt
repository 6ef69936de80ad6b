/*
 * Holds the last task centre data in memory for the whole process.
 */
package unnamed

import com.jallenia.base.data.bean.TaskCenterData

/** The task centre last loaded, kept while the app runs; pages that complete a task update it in place. */
object TaskCenterCache {
    @Volatile
    private var data: TaskCenterData? = null

    fun get(): TaskCenterData? = data

    fun save(data: TaskCenterData) {
        this.data = data
    }
}
