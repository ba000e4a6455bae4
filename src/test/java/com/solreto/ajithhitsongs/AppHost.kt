/*
 * Builds the launcher activity under Robolectric against a local HTTP server that holds the song
 * file. It waits until songs or an error appear, then prints the category cards, marking the
 * selected one, and the song rows.
 */
package com.solreto.ajithhitsongs

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.cardview.widget.CardView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import songdata.SongDataServer
import java.io.File

/**
 * The start, not a test: Robolectric hosts the app, launches the manifest's launcher activity
 * against the song data stand-in from stubs/ and prints the category cards and song rows it shows.
 * Run by the README's start command; surefire leaves it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1200dp-h2000dp")
class AppHost {
    @Test
    fun start() {
        val server = SongDataServer.create(File("stubs/songs.json").readText())
        // Set before the activity is built so that its first fetch goes to the local server.
        Utils.genereURL = SongDataServer.url(server)
        val context = RuntimeEnvironment.getApplication()
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launcher.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launcher).setup().get()
        // Started only after setup; until then the server holds requests, so the activity begins
        // in its loading state.
        server.start()
        val songs = activity.findViewById<RecyclerView>(R.id.songs_recyclerview)
        // Up to 100 rounds of 50 ms, about five seconds. Each idle runs main-looper work such as
        // Volley's delivered response, and the loop stops once rows or the error view exist.
        for (i in 1..100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (songs.childCount > 0 || activity.findViewById<TextView>(R.id.error_txtview) != null) break
            Thread.sleep(50)
        }
        activity.findViewById<TextView>(R.id.error_txtview)?.let { println("Error: " + it.text) }
        val categories = activity.findViewById<RecyclerView>(R.id.category_recyclerview)
        println("Categories:")
        for (i in 0 until categories.childCount) {
            val card = categories.getChildAt(i) as CardView
            // A card counts as selected when its background equals colorAccent.
            val selected = card.cardBackgroundColor.defaultColor == context.getColor(R.color.colorAccent)
            println("  [" + card.findViewById<TextView>(R.id.selection_titletxt).text + "]" + if (selected) " (selected)" else "")
        }
        println("Songs:")
        for (i in 0 until songs.childCount) {
            println("  " + songs.getChildAt(i).findViewById<TextView>(R.id.song_titletxt).text)
        }
        server.stop(0)
    }
}
