/*
 * Carries the page type the main screen should show; it is 0 until setType is called.
 */
package unnamed

/** Asks the main screen to show one of its pages; type 1 is the 15-day weather page. */
class PageEvent {
    private var type = 0

    fun setType(type: Int) {
        this.type = type
    }

    fun getType(): Int = type
}
