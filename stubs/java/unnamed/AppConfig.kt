// Stand-in for the app's remote ad switch: ads are on, and the ad stand-ins show none.
package unnamed

object AppConfig {
    fun isAdOpen(): Boolean = true
}
