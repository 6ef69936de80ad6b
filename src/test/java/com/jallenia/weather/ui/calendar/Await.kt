package com.jallenia.weather.ui.calendar

import org.robolectric.shadows.ShadowLooper

/** Runs the main looper until [done] holds (work off the main thread finishes on it), at most 5 s. */
fun await(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        ShadowLooper.idleMainLooper()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}
