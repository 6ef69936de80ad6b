/*
 * Constant answers for where the app's variants differ; both ad-off behaviours below are off in
 * this build.
 */
package unnamed

/** What this build's home page does where the app's variants differ. */
object AppVariant {
    /** True when adding a city opens the city tab instead of the city list screen. */
    fun hasCityTab(): Boolean = false

    /** True keeps the shown city as "city_bean" for the other tabs. */
    fun savesCityBean(): Boolean = true

    fun postsRefreshOnAdOff(): Boolean = false

    fun hidesVipOnAdOff(): Boolean = false
}
