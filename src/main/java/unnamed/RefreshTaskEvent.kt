package unnamed

/** The task list changed on another page: the task centre loads it again. */
class RefreshTaskEvent
