package unnamed

/** Ads come back after a pause: the home page reloads the current page's ads. */
class AdResumeEvent
