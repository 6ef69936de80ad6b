/*
 * Makes sure a file exists before it is written. An existing path that is a folder gives false,
 * and a missing parent folder is made first.
 */
package com.jallenia.base.util

import java.io.File

object FileUtil {
    /** True when the file at [path] exists or could be made, with its folders. */
    fun createOrExistsFile(path: String): Boolean {
        val file = File(path)
        if (file.exists()) return file.isFile
        val dir = file.parentFile
        if (dir != null && !dir.exists() && !dir.mkdirs()) return false
        return try {
            file.createNewFile()
        } catch (e: java.io.IOException) {
            false
        }
    }
}
