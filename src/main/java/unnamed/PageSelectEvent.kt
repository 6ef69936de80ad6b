package unnamed

/** The main screen's tab at [position] was selected (0 the home weather). */
class PageSelectEvent(val position: Int)
