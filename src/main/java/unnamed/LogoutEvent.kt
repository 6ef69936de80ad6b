package unnamed

/** The user signed out ([type] -1: from the about page). */
class LogoutEvent(val type: Int)
