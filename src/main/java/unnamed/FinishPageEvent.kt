package unnamed

/** Closes every open add-city page (a city was added). */
class FinishPageEvent
