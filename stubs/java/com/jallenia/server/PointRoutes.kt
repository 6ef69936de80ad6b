// Part of the back end replacement: sign-ins and points, kept per user ("userId", else one guest)
// while the server runs. Each claim is worth what stubs/data/points.csv says and answers with the
// points received, the user's totals (10000 points = 1 yuan) and a secret that doubles the claim
// once; a doubled claim gives a new secret of its own.
package com.jallenia.server

import java.io.File
import java.time.LocalDate
import java.util.UUID

object PointRoutes {
    class Account {
        var point = 0
        var lastSign: LocalDate? = null
        val tasksDone = mutableSetOf<String>()
        val secrets = mutableMapOf<String, Int>()
    }

    fun install(s: BackendServer) {
        val worth = File(s.dataDir, "points.csv").readLines().filter { it.isNotBlank() && !it.startsWith("#") }
            .associate { it.split(",").let { (k, v) -> k to v.trim().toInt() } }
        val accounts = mutableMapOf<String, Account>()
        fun account(body: com.google.gson.JsonObject) =
            accounts.getOrPut(body.get("userId")?.asString ?: "guest") { Account() }

        fun grant(a: Account, points: Int): Map<String, Any> {
            a.point += points
            val secret = UUID.randomUUID().toString()
            a.secrets[secret] = points
            return mapOf(
                "receivePoint" to points, "point" to a.point, "money" to String.format("%.2f", a.point / 10000.0),
                "doublePointSecret" to secret
            )
        }

        fun double(body: com.google.gson.JsonObject): Map<String, Any> {
            val a = account(body)
            val points = a.secrets.remove(body.get("doublePointSecret")?.asString ?: "")
                ?: throw ApiError(2, "已领取过或无效的翻倍")
            return grant(a, points)
        }
        s.routes["doSign"] = { body ->
            val a = account(body)
            if (a.lastSign == LocalDate.now()) throw ApiError(1, "今日已签到")
            a.lastSign = LocalDate.now()
            grant(a, worth.getValue("sign"))
        }
        s.routes["receiveDoubleSignPoint"] = { body -> double(body) }
        s.routes["receiveDoublePoint"] = { body -> double(body) }
        s.routes["receiveDailyTaskPoint"] = { body ->
            val a = account(body)
            val type = body.get("dailyType")?.asString ?: throw ApiError(1, "dailyType missing")
            if (!a.tasksDone.add("${LocalDate.now()}/$type")) throw ApiError(3, "今日任务已完成")
            grant(a, worth["task$type"] ?: worth.getValue("default"))
        }
    }
}
