package unnamed

/** Ads were switched on ([isOpen]) or off. */
class AdSwitchEvent(val isOpen: Boolean)
