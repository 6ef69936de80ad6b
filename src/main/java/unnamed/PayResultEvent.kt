package unnamed

/** A membership purchase finished. */
class PayResultEvent
