package unnamed

/** The user's points changed; [refresh] false: shown already, no reload needed. */
class PointRefreshEvent(val refresh: Boolean = true)
