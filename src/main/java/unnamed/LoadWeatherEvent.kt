package unnamed

/** The weather of the area [areaId] has arrived. */
class LoadWeatherEvent(val areaId: Int)
