// Part of the back end replacement: login by phone code. A code sent to a number is kept until
// it is used. A number's first login binds it to the caller (its token, else the one guest), who
// keeps its points and sign-ins, or to a new user if the caller has a number; a number bound
// before logs into its own user.
package com.jallenia.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID
import java.util.WeakHashMap
import kotlin.random.Random

object LoginRoutes {
    private val sentCodes = WeakHashMap<BackendServer, MutableMap<String, String>>()
    private val usersOf = WeakHashMap<BackendServer, Map<String, Map<String, Any>>>()

    /** The code [s] last sent to [mobile] and not used yet (what the phone would receive). */
    fun sentCode(s: BackendServer, mobile: String): String? = sentCodes[s]?.get(mobile)

    /** The user of [s] whose token is [token], if any. */
    fun user(s: BackendServer, token: String): Map<String, Any>? = usersOf[s]?.values?.firstOrNull { it["token"] == token }

    fun install(s: BackendServer) {
        val codes = mutableMapOf<String, String>()
        sentCodes[s] = codes
        val users = mutableMapOf<String, Map<String, Any>>()
        usersOf[s] = users
        fun param(body: JsonObject, key: String) = body.get(key)?.asString.orEmpty()

        s.routes["sendMobileCode"] = { body ->
            val mobile = param(body, "mobile")
            if (!mobile.matches(Regex("1\\d{10}"))) throw ApiError(1, "手机号不正确")
            codes[mobile] = "%04d".format(Random.nextInt(10000))
            null
        }
        s.routes["doMobileLogin"] = { body ->
            val mobile = param(body, "mobile")
            if (codes[mobile] == null || codes[mobile] != param(body, "verifyCode")) throw ApiError(2, "验证码不正确")
            codes.remove(mobile)
            users.getOrPut(mobile) {
                // the city the user chose: the first of the cities saved here, if any
                val saved = (s.routes["getMyAddressList"]?.invoke(JsonObject()) as? Map<*, *>)?.get("list") as? JsonArray
                val caller = body.get("userId")?.asString ?: "guest"
                val token = if (user(s, caller) == null) caller else UUID.randomUUID().toString()
                mapOf(
                    "token" to token, "nickname" to "用户${mobile.takeLast(4)}", "mobile" to mobile,
                    "inviteCode" to UUID.randomUUID().toString().take(6).uppercase(), "valid" to 1,
                    "chooseCityId" to (saved?.firstOrNull()?.asJsonObject?.get("areaId")?.asInt ?: 0)
                )
            }
        }
    }
}
