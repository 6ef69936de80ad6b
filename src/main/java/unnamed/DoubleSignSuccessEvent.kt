package unnamed

/** The user doubled today's sign-in points: the sign-in entries update. */
class DoubleSignSuccessEvent
