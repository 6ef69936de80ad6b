package unnamed

/** Asks the home page to locate the user. */
class LocationRequestEvent
