package unnamed

/** The saved cities were replaced as a whole: the home page rebuilds its pages. */
class CityResetEvent
