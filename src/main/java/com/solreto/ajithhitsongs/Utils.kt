/*
 * Holds process-wide state and shared helpers. The single instance carries the loaded data model
 * and a tap counter that the screens share. The companion holds keys, limits and ad ids, a cached
 * asset font, and helpers that start outside activities for links, rating, sharing and mail.
 */
package com.solreto.ajithhitsongs

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri

/**
 * App-wide settings and helpers; `instance` holds the state that the screens share.
 */
class Utils {
    var dataModel: DataModel? = null
    /**
     * Test setup resets this to 0 along with dataModel, so each run starts with no counted taps.
     */
    var tapsCount: Int = 0

    companion object {
        val instance = Utils()

        /** Address of the song data; the start and the tests point it at the server on this machine. */
        var genereURL = "http://localhost:8080/songs.json"

        const val recent_Items_Key = "recent_items"
        const val recent_Item_Key = "recent_item"
        /**
         * The recent list keeps at most this many songs; after 11 saves the tests expect the first
         * one dropped.
         */
        const val recent_Max_Count = 10
        const val max_Tap_Count = 3
        const val disable_Ads = false
        const val home_Interstial_Ads_Id = "home-interstitial"
        const val EXTRA_VIDEO_YOUTUBE_ID = "video_youtube_id"
        const val EXTRA_USE_CUSTOM_THEME = "use_custom_theme"
        const val more_Apps_Link = "https://play.google.com/store/search?q=solreto&c=apps"
        const val privacy_Policy = "https://solreto.com/privacy-policy"
        const val feedback_Mail = "feedback@solreto.com"

        fun getTextFromStringForId(id: Int, context: Context): String = context.resources.getString(id)

        /**
         * Null until the first customFontCompactMedium call stores the loaded typeface.
         */
        private var compactMedium: Typeface? = null

        /** Loaded from assets once; every category card bind asks for it. */
        fun customFontCompactMedium(context: Context): Typeface =
            compactMedium ?: Typeface.createFromAsset(context.assets, "fonts/compact_medium.ttf").also { compactMedium = it }

        fun openURL(context: Context, url: String) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        fun rateApp(context: Context) {
            // The market scheme hands the request to an installed store app, opened at this
            // package's page.
            openURL(context, "market://details?id=" + context.packageName)
        }

        fun app_Share(context: Context) {
            val link = "https://play.google.com/store/apps/details?id=" + context.packageName
            val share = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text, link))
            // The share text resource takes the store link as its format argument, and the chooser
            // lets the user pick the receiving app each time.
            context.startActivity(Intent.createChooser(share, context.getString(R.string.nav_share)))
        }

        fun sendFeedBack(context: Context) {
            // ACTION_SENDTO with a mailto URI limits the handlers to mail apps and presets the
            // recipient.
            val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$feedback_Mail"))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject))
            context.startActivity(mail)
        }
    }
}
