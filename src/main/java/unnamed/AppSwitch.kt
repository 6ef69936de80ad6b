/*
 * Fixed feature switches for this build; every answer is a constant, so the flags change only
 * here.
 */
package unnamed

/** This build's switches: the full app (almanac entries) with the reward tasks on. */
object AppSwitch {
    /**
     * Returns the object itself, for callers that ask for an instance.
     */
    fun getInstance(): AppSwitch = this

    /** True shows the fortune-lot entry, the lunar calendar and every life index. */
    fun isFullMode(): Boolean = true

    /** True shows the sign-in, prize and red-packet entries. */
    fun isRewardEnabled(): Boolean = true

    /** True sells the membership (VIP page) from the almanac strip of the 15-day page. */
    fun isVipEnabled(): Boolean = true

    /** True shows the earning parts of the task centre: its ad, VIP badge, daily tasks and withdrawal. */
    fun isEarnOpen(): Boolean = true
}
