/*
 * Runs MainActivity under Robolectric with the back-end replacement. It lets the main looper and
 * background work run, then dumps every visible text on screen and saves a PNG of the window. The
 * base URL must point at the server before the activity is built, so every call the app makes on
 * start goes to the replacement.
 */
package com.jallenia.weather

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jallenia.base.data.net.ApiConfig
import com.jallenia.server.BackendServer
import com.jallenia.weather.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Starts the app as a new user would, under Robolectric, against the back end replacement:
 * `mvn -B -o test -Dtest=StartApp`. It prints the texts on the screen and writes the screen to
 * target/start-app.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val server = BackendServer().start()
        ApiConfig.baseUrl = server.baseUrl
        // setup creates, starts and resumes the activity, and visible attaches its window so the
        // views get laid out and can be drawn.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // 30 rounds of 100 ms real sleep give background calls about 3 s; each round also moves
        // the looper clock by 200 ms, which runs posted work and animations.
        repeat(30) {
            Thread.sleep(100)
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        }
        val root = activity.window.decorView
        println("---- the screen shows ----")
        texts(root).forEach { println(it) }
        // This needs the decor view to be laid out; a zero width or height makes createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the directory the test runs in.
        val png = File("target/start-app.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- picture: ${png.absolutePath} ----")
        server.stop()
    }

    /**
     * The walk is depth-first in child order; hidden subtrees are skipped, and blank texts are
     * dropped.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
