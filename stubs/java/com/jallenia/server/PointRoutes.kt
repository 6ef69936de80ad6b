// Part of the back end replacement: sign-ins and points, kept per user ("userId", else one guest)
// while the server runs. Each claim is worth what stubs/data/points.csv says and answers with the
// points received, the user's totals (10000 points = 1 yuan) and a secret that doubles the claim
// once; a doubled claim is final and carries no secret. The task centre (stubs/data/tasks.csv)
// answers from the same account: the sign-in streak, today's points, each daily task's claims of
// today against its times a day, and the newbie tasks (binding the phone or WeChat, claimed once).
package com.jallenia.server

import java.io.File
import java.time.LocalDate
import java.util.UUID

object PointRoutes {
    class Account {
        var point = 0
        var lastSign: LocalDate? = null
        var continuityDays = 0
        var doubleSignedOn: LocalDate? = null
        var todayPoint = 0
        var pointDay: LocalDate = LocalDate.now()
        val tasksDone = mutableMapOf<String, Int>()
        val newbieClaimed = mutableSetOf<String>()
        val secrets = mutableMapOf<String, Int>()
    }

    fun install(s: BackendServer) {
        val worth = File(s.dataDir, "points.csv").readLines().filter { it.isNotBlank() && !it.startsWith("#") }
            .associate { it.split(",").let { (k, v) -> k to v.trim().toInt() } }
        val accounts = mutableMapOf<String, Account>()
        fun account(body: com.google.gson.JsonObject) =
            accounts.getOrPut(body.get("userId")?.asString ?: "guest") { Account() }

        val tasks = File(s.dataDir, "tasks.csv").readLines().filter { it.isNotBlank() && !it.startsWith("#") }
            .map { it.split(",") }
        fun today(a: Account) = LocalDate.now().also { if (a.pointDay != it) { a.pointDay = it; a.todayPoint = 0 } }
        fun money(a: Account) = String.format("%.2f", a.point / 10000.0)

        fun grant(a: Account, points: Int): Map<String, Any> {
            today(a)
            a.point += points
            a.todayPoint += points
            val secret = UUID.randomUUID().toString()
            a.secrets[secret] = points
            return mapOf(
                "receivePoint" to points, "point" to a.point, "money" to money(a),
                "doublePointSecret" to secret,
                // 1: not a member, so the reward may offer the membership (nobody pays here)
                "accountType" to 1
            )
        }

        fun double(body: com.google.gson.JsonObject): Map<String, Any> {
            val a = account(body)
            val points = a.secrets.remove(body.get("doublePointSecret")?.asString ?: "")
                ?: throw ApiError(2, "已领取过或无效的翻倍")
            return grant(a, points).also { a.secrets.remove(it["doublePointSecret"]) } - "doublePointSecret"
        }
        s.routes["doSign"] = { body ->
            val a = account(body)
            if (a.lastSign == LocalDate.now()) throw ApiError(1, "今日已签到")
            a.continuityDays = if (a.lastSign == LocalDate.now().minusDays(1)) a.continuityDays + 1 else 1
            a.lastSign = LocalDate.now()
            grant(a, worth.getValue("sign"))
        }
        s.routes["receiveDoubleSignPoint"] = { body -> double(body).also { account(body).doubleSignedOn = LocalDate.now() } }
        s.routes["receiveDoublePoint"] = { body -> double(body) }
        s.routes["receiveDailyTaskPoint"] = { body ->
            val a = account(body)
            val type = body.get("dailyType")?.asString ?: throw ApiError(1, "dailyType missing")
            val total = tasks.firstOrNull { it[0] == "daily" && it[1] == type }?.get(3)?.toInt() ?: 1
            val key = "${LocalDate.now()}/$type"
            if ((a.tasksDone[key] ?: 0) >= total) throw ApiError(3, "今日任务已完成")
            a.tasksDone[key] = (a.tasksDone[key] ?: 0) + 1
            grant(a, worth["task$type"] ?: worth.getValue("default"))
        }

        /** 1 when the user's account is bound (type 1: a phone, 2: WeChat), -1 once claimed, else 0. */
        fun newbieState(body: com.google.gson.JsonObject, a: Account, type: String): Int {
            val user = LoginRoutes.user(s, body.get("userId")?.asString ?: "")
            val bound = if (type == "1") user?.get("mobile") != null else user?.get("openid") != null
            return if (type in a.newbieClaimed) -1 else if (bound) 1 else 0
        }
        s.routes["getPointInfo"] = { body ->
            val a = account(body)
            today(a)
            mapOf("point" to a.point, "todayPoint" to a.todayPoint, "money" to money(a))
        }
        s.routes["getTaskCenter"] = { body ->
            val a = account(body)
            val now = LocalDate.now()
            mapOf(
                // a streak not renewed yesterday or today is over
                "continuityDays" to if (a.lastSign == now || a.lastSign == now.minusDays(1)) a.continuityDays else 0,
                "todaySigned" to if (a.lastSign == now) 1 else 0,
                "doubleSigned" to if (a.doubleSignedOn == now) 1 else 0,
                "point" to a.point,
                "pointDailyTaskList" to tasks.filter { it[0] == "daily" }.map { (_, type, name, total) ->
                    mapOf(
                        "type" to type.toInt(), "name" to name, "total" to total.toInt(),
                        "point" to (worth["task$type"] ?: worth.getValue("default")),
                        "completeNumber" to (a.tasksDone["$now/$type"] ?: 0)
                    )
                },
                "newbieTaskList" to tasks.filter { it[0] == "newbie" }.map { (_, type, name) ->
                    mapOf(
                        "type" to type.toInt(), "name" to name, "isComplete" to newbieState(body, a, type),
                        "point" to (worth["newbie$type"] ?: worth.getValue("default"))
                    )
                }
            )
        }
        s.routes["receiveNewbieTaskPoint"] = { body ->
            val a = account(body)
            val type = body.get("type")?.asString ?: throw ApiError(1, "type missing")
            if (newbieState(body, a, type) != 1) throw ApiError(4, "任务未完成或已领取")
            a.newbieClaimed.add(type)
            grant(a, worth["newbie$type"] ?: worth.getValue("default"))
        }
    }
}
