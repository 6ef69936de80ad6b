/*
 * Builds its layout in code: a column headed by the title, then one line per extra. The keys are
 * sorted, so the lines come in the same order each time, and a screen opened with no extras shows
 * only the title.
 */
package com.jallenia.weather.base

import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * A screen that shows its [title] and what it was opened with: each extra as "key: value", in a
 * column, with a back arrow that closes it.
 */
open class ExtrasActivity(private val title: String) : AppCompatActivity() {
    lateinit var content: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        content.addView(TextView(this).apply {
            text = "‹ $title"
            textSize = 18f
            gravity = Gravity.CENTER_VERTICAL
            setPadding(32, 32, 32, 32)
            // Tapping the title closes the screen, in the same way as the back key.
            setOnClickListener { finish() }
        })
        val extras = intent.extras
        extras?.keySet()?.sorted()?.forEach { key ->
            @Suppress("DEPRECATION")
            content.addView(TextView(this).apply {
                // Each value is printed as its string form, e.g. an Int extra 5 under "id" reads
                // "id: 5".
                text = "$key: ${extras.get(key)}"
                setPadding(32, 8, 32, 8)
            })
        }
        setContentView(content)
    }
}
