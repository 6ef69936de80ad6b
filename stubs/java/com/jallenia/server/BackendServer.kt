// Replacement for the app's back end (getApi()), which can't be had here. It listens on
// 127.0.0.1, keeps its state while it runs and computes each answer from the request and the
// small data files in stubs/data. Each call is a POST of a JSON object to /<call name>; the answer
// is the envelope {"code": 0, "msg": "ok", "data": ...}, or a non-zero code with msg on an error.
// Other methods (the image uploads' PUT and GET) go to [methodRoutes].
package com.jallenia.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/** A failed call: the envelope carries [code] and the message. */
class ApiError(val code: Int, message: String) : Exception(message)

class BackendServer(val dataDir: File = File("stubs/data")) {
    private val gson = Gson()
    private var server: HttpServer? = null

    /** Each call's handler: the request's JSON body to the answer's data. */
    val routes = mutableMapOf<String, (JsonObject) -> Any?>()

    /** The handler of each HTTP method other than POST, which answers the exchange itself. */
    val methodRoutes = mutableMapOf<String, (HttpExchange) -> Unit>()

    init {
        AirRoutes.install(this)
        WeatherLineRoutes.install(this)
        CityRoutes.install(this)
        CompareRoutes.install(this)
        WeatherRoutes.install(this)
        PointRoutes.install(this)
        LoginRoutes.install(this)
        FeedbackRoutes.install(this)
        CalendarRoutes.install(this)
    }

    /** The address to give ApiConfig.baseUrl, once started. */
    val baseUrl get() = "http://127.0.0.1:${server!!.address.port}/"

    /** Starts on [port] (0: any free one) and returns this. */
    fun start(port: Int = 0): BackendServer {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { exchange ->
            methodRoutes[exchange.requestMethod]?.let { it(exchange); exchange.close(); return@createContext }
            val name = exchange.requestURI.path.trim('/')
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            // the signed-in user's token (a header of each call) is the call's "userId"
            exchange.requestHeaders.getFirst("token")?.let { body.addProperty("userId", it) }
            val envelope = try {
                val route = routes[name] ?: throw ApiError(404, "no call $name")
                mapOf("code" to 0, "msg" to "ok", "data" to route(body))
            } catch (e: ApiError) {
                mapOf("code" to e.code, "msg" to e.message)
            }
            val bytes = gson.toJson(envelope).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    companion object {
        /** Runs the replacement on its own: `java ... com.jallenia.server.BackendServer [port]`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val s = BackendServer().start(args.firstOrNull()?.toInt() ?: 8090)
            println("back end replacement at ${s.baseUrl}")
        }
    }
}
