package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object DispatcherProvider {
    /** Where disk and network work runs. */
    fun background(): CoroutineDispatcher = Dispatchers.IO
}
