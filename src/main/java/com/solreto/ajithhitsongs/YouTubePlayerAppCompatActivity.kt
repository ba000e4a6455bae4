/*
 * Shows the passed title and loads YouTube's embed page for the passed video id in a WebView with
 * autoplay on, optionally switching to the app theme first.
 */
package com.solreto.ajithhitsongs

import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Plays the song whose YouTube id comes in EXTRA_VIDEO_YOUTUBE_ID through YouTube's embed page.
 */
class YouTubePlayerAppCompatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme has to run before super.onCreate and setContentView so that it styles the views
        // they create.
        if (intent.getBooleanExtra(Utils.EXTRA_USE_CUSTOM_THEME, false)) {
            setTheme(R.style.AppTheme)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        findViewById<TextView>(R.id.player_title).text = intent.getStringExtra("title")
        val webView = findViewById<WebView>(R.id.player_webview)
        webView.settings.javaScriptEnabled = true
        webView.loadUrl("https://www.youtube.com/embed/" + intent.getStringExtra(Utils.EXTRA_VIDEO_YOUTUBE_ID) + "?autoplay=1")
    }

    override fun onDestroy() {
        // The WebView is destroyed while the view is still reachable, before super.onDestroy.
        findViewById<WebView>(R.id.player_webview).destroy()
        super.onDestroy()
    }
}
