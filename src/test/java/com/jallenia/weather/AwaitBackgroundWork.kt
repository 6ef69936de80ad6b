/*
 * Robolectric calls this plugin before each test sets up the application state. The plugin polls
 * all thread stacks until the network and coroutine worker threads have been idle for a while, or
 * until the deadline passes.
 */
package com.jallenia.weather

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Before each test's set-up clears the app's environment, waits (at most 10 s) until the work that
 * the test before it left running has ended: its calls to the back end and the coroutines around
 * them, and the preference writes they queue (100 ms later). Such work reaching the app while the
 * environment is cleared fails, and can fail the next test.
 */
class AwaitBackgroundWork : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        // After 10 s the loop gives up silently, and set-up goes on whether the threads are quiet
        // or not.
        val deadline = System.currentTimeMillis() + 10_000
        var quiet = 0
        // The loop needs 8 quiet samples in a row, 20 ms apart, which is about 160 ms and longer
        // than the 100 ms write delay.
        while (quiet < 8 && System.currentTimeMillis() < deadline) {
            // Any busy sample resets the count, so a short gap between two jobs is not taken for
            // quiet.
            quiet = if (busy()) 0 else quiet + 1
            Thread.sleep(20)
        }
    }

    /** An OkHttp or coroutine worker thread is at work, not idle in its pool. */
    private fun busy() = Thread.getAllStackTraces().any { (thread, stack) ->
        (thread.name.startsWith("OkHttp") || thread.name.startsWith("DefaultDispatcher-worker")) &&
            stack.none { "${it.className.substringAfterLast('.')}.${it.methodName}" in idle }
    }

    /** Where a pool's thread waits for work. */
    private val idle = setOf(
        "ThreadPoolExecutor.getTask", "CoroutineScheduler\$Worker.tryPark", "TaskRunner.awaitTaskToRun"
    )
}
