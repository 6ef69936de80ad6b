package unnamed

/** A task paid on another page (its points posted as PointRefreshEvent): the task centre loads its list again. */
typealias RefreshTaskEvent = PointRefreshEvent
