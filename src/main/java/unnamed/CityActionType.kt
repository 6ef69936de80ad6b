package unnamed

/** What a city screen did: reselect the current city, add one, or delete one. */
enum class CityActionType { REFRESH, ADD, DELETE }
