/*
 * Asks the app switch whether rewards are enabled for this user.
 */
package com.jallenia.base.util

import unnamed.AppSwitch

object UserTimeUtil {
    /** True for a user who earns points by tasks (the reward switch is on). */
    fun isEarnUser(): Boolean = AppSwitch.getInstance().isRewardEnabled()
}
