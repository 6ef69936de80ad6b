/*
 * Keeps the signed-in user as JSON, and the start of the trial membership, in the "login"
 * preferences. Every query reads them afresh, so a change made by setLoginInfo shows at once,
 * including in the token that getApi's interceptor sends.
 */
package com.jallenia.base.manager

import android.content.Context
import com.google.gson.Gson
import com.jallenia.base.data.bean.LoginInfoBean
import com.jallenia.base.util.Utils

/** The signed-in user and the membership state, kept in SharedPreferences. */
object LoginManager {
    private const val KEY_USER = "user_info"
    private const val KEY_EXPERIENCE = "member_experience_time"
    /** A trial membership lasts two hours from its start. */
    private const val EXPERIENCE_MS = 2 * 60 * 60 * 1000L

    private val prefs get() = Utils.getApp().getSharedPreferences("login", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun setLoginInfo(info: LoginInfoBean?) {
        // A null info stores null, which removes the key, so getUserInfo returns null afterward.
        prefs.edit().putString(KEY_USER, info?.let { gson.toJson(it) }).apply()
    }

    /** The signed-in user, or null. */
    fun getUserInfo(): LoginInfoBean? =
        prefs.getString(KEY_USER, null)?.let { gson.fromJson(it, LoginInfoBean::class.java) }

    fun isLoggedIn(): Boolean = getUserInfo() != null

    fun isBindMobile(): Boolean = !getUserInfo()?.mobile.isNullOrEmpty()

    fun isBindWeChat(): Boolean = !getUserInfo()?.openid.isNullOrEmpty()

    /** A paid membership that has not run out. */
    fun isPaymentMember(): Boolean = (getUserInfo()?.vipExpireTime ?: 0) > System.currentTimeMillis()

    /** The start (ms) of the trial membership; 0: none. */
    fun getMemberExperienceTime(): Long = prefs.getLong(KEY_EXPERIENCE, 0)

    fun setMemberExperienceTime(time: Long) = prefs.edit().putLong(KEY_EXPERIENCE, time).apply()

    /** A trial membership within its two hours. */
    fun isTemporaryMember(): Boolean {
        val start = getMemberExperienceTime()
        // E.g. a start of 1 000 000 stays a trial while the time is below 8 200 000, which is 7
        // 200 000 ms (two hours) later.
        return start > 0 && System.currentTimeMillis() - start < EXPERIENCE_MS
    }

    fun isMember(): Boolean = isPaymentMember() || isTemporaryMember()
}
