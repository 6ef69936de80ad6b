/*
 * Adds a WebView under the ExtrasActivity frame and loads the "url" extra, if present.
 */
package com.jallenia.weather.ui.web

import android.os.Bundle
import android.webkit.WebView
import android.widget.LinearLayout
import com.jallenia.weather.base.ExtrasActivity

/** A web page: the address given as "url". */
class WebViewActivity : ExtrasActivity("网页") {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        // Zero height with weight 1 lets the page take the height left over in content.
        content.addView(web, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        intent.getStringExtra("url")?.let { web.loadUrl(it) }
    }
}
