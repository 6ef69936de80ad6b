// Part of the back end replacement: the feedback kinds (stubs/data/feedback_types.json), the
// settings for an image upload (a folder of this machine, with a fresh token) and the feedback
// received, kept while the server runs.
package com.jallenia.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Files
import java.util.UUID
import java.util.WeakHashMap

object FeedbackRoutes {
    private val received = WeakHashMap<BackendServer, MutableList<Map<String, String>>>()

    /** The feedback [s] received: type, desc, phone and imageUrl of each. */
    fun feedbacks(s: BackendServer): List<Map<String, String>> = received[s].orEmpty()

    fun install(s: BackendServer) {
        val list = mutableListOf<Map<String, String>>()
        received[s] = list
        val uploads by lazy { Files.createTempDirectory("feedback-uploads").toFile() }
        fun param(body: JsonObject, key: String) = body.get(key)?.asString.orEmpty()

        s.routes["getFeedbackTypes"] = { JsonParser.parseString(File(s.dataDir, "feedback_types.json").readText()) }
        s.routes["getOssConfig"] = {
            mapOf(
                "cname" to uploads.toURI().toString().trimEnd('/'), "accessKeyId" to "local",
                "accessKeySecret" to UUID.randomUUID().toString(), "securityToken" to UUID.randomUUID().toString()
            )
        }
        s.routes["submitFeedback"] = { body ->
            if (param(body, "desc").isBlank()) throw ApiError(1, "请描述您的问题")
            list.add(listOf("type", "desc", "phone", "imageUrl").associateWith { param(body, it) })
            null
        }
    }
}
