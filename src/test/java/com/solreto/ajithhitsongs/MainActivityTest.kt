/*
 * Drives MainActivity under Robolectric against a local HTTP server that holds the song file or an
 * edited copy of it. The tests check the categories, filtering, error cases, player intent, recent
 * list, drawer intents and ad behaviour. launch points Utils.genereURL at the server before
 * building the activity. Because replies arrive on other threads, the helpers idle the main looper
 * in a loop until the expected state shows, then read views directly.
 */
package com.solreto.ajithhitsongs

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import songdata.SongDataServer
import java.io.File
import java.time.Duration

/**
 * A large screen, so the lists lay out every served card and row and the helpers can read them as
 * attached children.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1200dp-h2000dp")
class MainActivityTest {
    private val songs = File("stubs/songs.json").readText()
    private var server: HttpServer? = null
    private lateinit var activity: MainActivity

    @Before
    fun reset() {
        // Utils.instance is shared state, so each test starts with no model and no counted taps.
        Utils.instance.dataModel = null
        Utils.instance.tapsCount = 0
    }

    @After
    fun stop() {
        server?.stop(0)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Volley, the stand-in server and AsyncTask answer from other threads: idles until done shows. */
    private fun idleUntil(done: () -> Boolean) {
        // At most 200 rounds of 25 ms, about five seconds; a timeout returns silently and leaves
        // the following assertion to fail.
        for (i in 1..200) {
            idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    private fun launch(body: String?) {
        server = body?.let { SongDataServer.create(it) }
        // A null body creates no server and points the activity at a fixed loopback address, and
        // the error test relies on getting no usable answer from it.
        Utils.genereURL = server?.let { SongDataServer.url(it) } ?: "http://127.0.0.1:9/songs.json"
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        server?.let {
            // The server holds requests until it is started, so the spinner must still show here;
            // starting it only afterwards makes this check deterministic.
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loading_spinner).visibility)
            it.start()
        }
        // Done once the spinner hides; the extra idle runs work that the activity posts after
        // hiding it.
        idleUntil { activity.findViewById<View>(R.id.loading_spinner).visibility == View.GONE }
        idle()
    }

    private fun list(id: Int) = activity.findViewById<RecyclerView>(id)

    private fun texts(listId: Int, textId: Int): List<String> {
        idle()
        val rv = list(listId)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(textId).text.toString() }
    }

    private fun selectedCards(): List<String> {
        idle()
        val rv = list(R.id.category_recyclerview)
        return (0 until rv.childCount).map { rv.getChildAt(it) as CardView }
            .filter { it.cardBackgroundColor.defaultColor == activity.getColor(R.color.colorAccent) }
            .map { it.findViewById<TextView>(R.id.selection_titletxt).text.toString() }
    }

    private fun tap(listId: Int, position: Int) {
        idle()
        val rv = list(listId)
        val child = rv.findViewHolderForAdapterPosition(position)!!.itemView
        val x = child.left + child.width / 2f
        val y = child.top + child.height / 2f
        val time = SystemClock.uptimeMillis()
        // Down and up at the child's centre, with one timestamp, are dispatched to the list
        // itself, so touch handling on the RecyclerView sees a real tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0))
    }

    private fun errorText() = activity.findViewById<TextView>(R.id.error_txtview)?.text?.toString()

    /**
     * Each call removes and returns one queued start intent, or null when none is left.
     */
    private fun nextStarted(): Intent? = shadowOf(activity).nextStartedActivity

    private fun pick(itemId: Int) {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        idle()
    }

    @Test
    fun showsServedCategoriesAndSongs() {
        launch(songs)
        // Cards follow the served category order, with All first and selected; with All selected,
        // every song shows.
        assertEquals(listOf("All", "Mass", "Melody", "Duets"), texts(R.id.category_recyclerview, R.id.selection_titletxt))
        assertEquals(listOf("All"), selectedCards())
        assertEquals(listOf("Opening Theme", "Rain Song", "Victory March", "Night Lullaby", "Street Dance"),
            texts(R.id.songs_recyclerview, R.id.song_titletxt))
        assertNull(errorText())
    }

    @Test
    fun showsErrorWhenNothingAnswers() {
        launch(null)
        assertEquals(activity.getString(R.string.error_msg), errorText())
    }

    @Test
    fun showsErrorWhenAnswerIsNotJson() {
        // The answer is not a JSON object, so NetworkHelper takes the parse-exception path.
        launch("<html>not json</html>")
        assertEquals(activity.getString(R.string.error_msg), errorText())
    }

    @Test
    fun showsErrorWhenAnswerHasNoCategories() {
        // Valid JSON that passes NetworkHelper's check; the error here must come from reading a
        // model without categories.
        launch("{\"songs\": []}")
        assertEquals(activity.getString(R.string.error_msg), errorText())
    }

    @Test
    fun tappedCategoryAloneIsSelectedAndFiltersSongs() {
        launch(songs)
        // Position 1 is Mass: it alone becomes selected, and three of the five songs remain.
        tap(R.id.category_recyclerview, 1)
        assertEquals(listOf("Mass"), selectedCards())
        assertEquals(listOf("Opening Theme", "Victory March", "Street Dance"), texts(R.id.songs_recyclerview, R.id.song_titletxt))
        tap(R.id.category_recyclerview, 3)
        assertEquals(listOf("Duets"), selectedCards())
        assertEquals(0, list(R.id.songs_recyclerview).adapter!!.itemCount)
    }

    @Test
    fun cardsShowAlterTitleWhenServedSo() {
        // replace matches only the exact spacing of the served file; a mismatch would leave the
        // flag false and fail the title check.
        launch(songs.replace("\"displayAlterTitle\": false", "\"displayAlterTitle\": true"))
        assertEquals(listOf("All songs", "Mass hits", "Melodies", "Duet songs"),
            texts(R.id.category_recyclerview, R.id.selection_titletxt))
    }

    @Test
    fun tappedSongOpensPlayerAndIsSavedAsMostRecent() {
        // With the interstitial flag off, the test expects each song tap to start the player at
        // once.
        launch(songs.replace("\"showInterstialAd\": true", "\"showInterstialAd\": false"))
        tap(R.id.songs_recyclerview, 1)
        val intent = nextStarted()!!
        assertEquals(YouTubePlayerAppCompatActivity::class.java.name, intent.component!!.className)
        // Row 1 is Rain Song, so its id and title travel as extras, with the custom theme flag
        // set.
        assertEquals("vid00000002", intent.getStringExtra(Utils.EXTRA_VIDEO_YOUTUBE_ID))
        assertEquals("Rain Song", intent.getStringExtra("title"))
        assertTrue(intent.getBooleanExtra(Utils.EXTRA_USE_CUSTOM_THEME, false))

        val player = Robolectric.buildActivity(YouTubePlayerAppCompatActivity::class.java, intent).setup().get()
        assertEquals("Rain Song", player.findViewById<TextView>(R.id.player_title).text.toString())
        assertTrue(shadowOf(player.findViewById<android.webkit.WebView>(R.id.player_webview)).lastLoadedUrl
            .startsWith("https://www.youtube.com/embed/vid00000002"))

        tap(R.id.songs_recyclerview, 3)
        tap(R.id.songs_recyclerview, 0)
        // Saves run in an AsyncTask, so the wait is for three stored songs. Newest first, the
        // order is taps 0, 3 and 1, the reverse of when they happened.
        idleUntil { DataHelper.getRecentItems(activity)?.size == 3 }
        assertEquals(listOf("vid00000001", "vid00000004", "vid00000002"), DataHelper.getRecentItems(activity)!!.map { it.id })
    }

    @Test
    fun drawerMenuHeaderAndBack() {
        launch(songs.replace("\"showInterstialAd\": true", "\"showInterstialAd\": false"))
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Without animation the drawer opens at once; back must close it rather than finish the
        // activity.
        drawer.openDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        pick(R.id.nav_recent)
        idleUntil { errorText() != null }
        // Nothing is saved yet, so the recent view shows recent_no and hides the category strip.
        assertEquals(activity.getString(R.string.recent_no), errorText())
        assertEquals(View.GONE, list(R.id.category_recyclerview).visibility)

        pick(R.id.nav_songs)
        assertNull(errorText())
        assertEquals(View.VISIBLE, list(R.id.category_recyclerview).visibility)
        tap(R.id.songs_recyclerview, 0)
        tap(R.id.songs_recyclerview, 2)
        pick(R.id.nav_recent)
        idleUntil { list(R.id.category_recyclerview).visibility == View.GONE }
        // The taps on rows 0 and 2 saved Opening Theme and then Victory March, which are listed
        // newest first.
        assertEquals(listOf("Victory March", "Opening Theme"), texts(R.id.songs_recyclerview, R.id.song_titletxt))

        // Drains the player starts from earlier taps, so each check below sees only its own
        // intent.
        while (nextStarted() != null) {}
        val expected = mapOf(
            R.id.nav_more to Utils.more_Apps_Link,
            R.id.nav_rate to "market://details?id=com.solreto.ajithhitsongs",
            R.id.nav_privacy to Utils.privacy_Policy,
            R.id.nav_feedback to "mailto:" + Utils.feedback_Mail)
        for ((item, url) in expected) {
            pick(item)
            assertEquals(url, nextStarted()!!.dataString)
        }
        pick(R.id.nav_share)
        assertEquals(Intent.ACTION_CHOOSER, nextStarted()!!.action)

        val download = activity.findViewById<Button>(R.id.download_btn)
        assertEquals("Get our new app", download.text.toString())
        download.performClick()
        assertEquals("https://example.com/download", nextStarted()!!.dataString)

        drawer.closeDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun offerInterstitialAndBanner() {
        launch(songs)
        // globalAdsView is the full-screen offer overlay, and it is not attached until a delay
        // passes.
        val overlay = activity.globalAdsView
        assertNull(overlay.parent)
        // idleFor moves the paused clock two seconds and runs the delayed tasks, which attach the
        // overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNotNull(overlay.parent)
        assertEquals("Try our lyrics app", overlay.findViewById<Button>(R.id.ads_download_btn).text.toString())
        overlay.findViewById<ImageButton>(R.id.ads_close_btn).performClick()
        assertNull(overlay.parent)
        activity.showPersonalaizedAds()
        overlay.findViewById<Button>(R.id.ads_download_btn).performClick()
        assertEquals("https://example.com/lyrics", nextStarted()!!.dataString)
        assertNull(overlay.parent)

        // With the interstitial on and the tap count reset, the first two taps start the player at
        // once.
        tap(R.id.songs_recyclerview, 0)
        assertNotNull(nextStarted())
        tap(R.id.songs_recyclerview, 1)
        assertNotNull(nextStarted())
        tap(R.id.songs_recyclerview, 2)
        // The third tap starts nothing synchronously: Interstitial.showAd posts its NO_ADS error,
        // and the start for row 2 arrives only after idle.
        assertNull(nextStarted())
        idle()
        assertEquals("vid00000003", nextStarted()!!.getStringExtra(Utils.EXTRA_VIDEO_YOUTUBE_ID))
        // BannerView reports NO_ADS once its post runs, and the banner is expected to be hidden
        // afterwards.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bannerAds).visibility)
    }
}
