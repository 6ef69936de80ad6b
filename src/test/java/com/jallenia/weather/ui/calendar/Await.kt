/*
 * Polling helper that the calendar tests use to wait for asynchronous results.
 */
package com.jallenia.weather.ui.calendar

import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Runs the main looper, its clock moving on 20 ms a turn (animations), until [done] holds (work off
 * the main thread finishes on it), at most 20 s.
 */
fun await(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20000
    while (true) {
        // Each turn runs the main looper's tasks that are due within the next 20 ms of its clock.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        if (done()) return
        // check throws IllegalStateException with "timed out", which fails the test.
        check(System.currentTimeMillis() < end) { "timed out" }
        // The real sleep gives background threads time to post their results.
        Thread.sleep(10)
    }
}
