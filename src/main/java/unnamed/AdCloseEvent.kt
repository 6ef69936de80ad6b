package unnamed

/** The user closed the top card's ad: the home page offers the membership that removes ads. */
class AdCloseEvent
