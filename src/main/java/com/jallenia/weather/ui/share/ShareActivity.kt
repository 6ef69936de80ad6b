/*
 * Previews the bitmap last held by ScreenshotHelper and, when tvShare is tapped, saves it as a PNG
 * in the app cache and passes a content URI to the system chooser. onCreate finishes at once when
 * no bitmap is held, so share is only reached with a picture. The city, sky and temperature go
 * along as text only when CurrentWeatherHolder has both a place and realtime data.
 */
package com.jallenia.weather.ui.share

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.jallenia.weather.databinding.ActivityShareBinding
import unnamed.CurrentWeatherHolder
import unnamed.ScreenshotHelper
import unnamed.WeatherUtil
import java.io.File

/**
 * Shows the picture ScreenshotHelper took last and sends it to another app, with the home page's
 * city and weather (CurrentWeatherHolder) as its text.
 */
class ShareActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val shot = ScreenshotHelper.bitmap
        if (shot == null) {
            finish()
            return
        }
        val binding = ActivityShareBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The title bar views are found by the base module's ids, which exist only in the inflated
        // layout, so this must follow setContentView.
        findViewById<TextView>(com.jallenia.base.R.id.tvTitle).text = "分享"
        findViewById<android.view.View>(com.jallenia.base.R.id.ivBack).setOnClickListener { finish() }
        binding.ivShot.setImageBitmap(shot)
        binding.tvShare.setOnClickListener { share(shot) }
    }

    /** Writes the picture to the cache and offers it through the system's share sheet. */
    private fun share(shot: Bitmap) {
        // The same file is overwritten on each share, so only the latest picture stays in the
        // cache.
        val file = File(cacheDir, "share/screenshot.png")
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality value 100 changes nothing.
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // getUriForFile throws unless a FileProvider with this authority exposes the share folder
        // under cacheDir.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The home page's city and its weather now go with the picture as its text.
        val place = CurrentWeatherHolder.getSelectPlace()
        val now = CurrentWeatherHolder.getRealtimeData()
        if (place != null && now != null) {
            send.putExtra(Intent.EXTRA_TEXT, "${place.areaName} ${WeatherUtil.getSkyconDesc(now.skycon)} ${now.temperature}°")
        }
        startActivity(Intent.createChooser(send, "分享到"))
    }
}
