// Part of the back end replacement: the user's saved cities, kept while the server runs.
package com.jallenia.server

import com.google.gson.JsonArray
import com.google.gson.JsonParser

object CityRoutes {
    fun install(s: BackendServer) {
        var cities = JsonArray()
        s.routes["getMyAddressList"] = { mapOf("list" to cities) }
        s.routes["saveMyAddressList"] = { body ->
            val list = body.get("list")?.asString ?: throw ApiError(1, "list missing")
            cities = JsonParser.parseString(list).asJsonArray
            null
        }
    }
}
