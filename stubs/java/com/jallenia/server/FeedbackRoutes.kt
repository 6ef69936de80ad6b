// Part of the back end replacement: the feedback kinds (stubs/data/feedback_types.json), the
// settings for an image upload (this server as the OSS endpoint, with a fresh token), the object
// storage the OSS SDK uploads to, and the feedback received, kept while the server runs.
package com.jallenia.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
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
        val tokens = mutableSetOf<String>()
        s.routes["getOssConfig"] = {
            mapOf(
                "cname" to s.baseUrl.trimEnd('/'), "accessKeyId" to "local",
                "accessKeySecret" to UUID.randomUUID().toString(), "securityToken" to UUID.randomUUID().toString().also { tokens.add(it) }
            )
        }
        // The SDK puts to an IP endpoint by path (/<bucket>/<key>) with the token it was given; the
        // stored object is read back at the cname's /<key>.
        fun stored(exchange: HttpExchange) = File(uploads, exchange.requestURI.path.substringAfterLast('/'))
        s.methodRoutes["PUT"] = { exchange ->
            val body = exchange.requestBody.readBytes()
            if (exchange.requestHeaders.getFirst("x-oss-security-token") in tokens) {
                stored(exchange).writeBytes(body)
                val md5 = MessageDigest.getInstance("MD5").digest(body).joinToString("") { "%02X".format(it) }
                exchange.responseHeaders.add("ETag", "\"$md5\"")
                exchange.responseHeaders.add("x-oss-request-id", UUID.randomUUID().toString())
                exchange.sendResponseHeaders(200, -1)
            } else {
                val error = "<Error><Code>AccessDenied</Code><Message>unknown security token</Message></Error>".toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/xml")
                exchange.sendResponseHeaders(403, error.size.toLong())
                exchange.responseBody.write(error)
            }
        }
        s.methodRoutes["GET"] = { exchange ->
            val file = stored(exchange)
            if (file.isFile) {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.write(file.readBytes())
            } else {
                exchange.sendResponseHeaders(404, -1)
            }
        }
        s.routes["submitFeedback"] = { body ->
            if (param(body, "desc").isBlank()) throw ApiError(1, "请描述您的问题")
            list.add(listOf("type", "desc", "phone", "imageUrl").associateWith { param(body, it) })
            null
        }
    }
}
