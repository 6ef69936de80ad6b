/*
 * Blank or null almanac items give the placeholder 无; any others come back trimmed.
 */
package unnamed

object AlmanacUtil {
    /** The almanac's items ("嫁娶 出行 ...") as shown, "无" when there are none. */
    fun formatItems(items: String?): CharSequence = items?.trim()?.takeIf { it.isNotEmpty() } ?: "无"
}
