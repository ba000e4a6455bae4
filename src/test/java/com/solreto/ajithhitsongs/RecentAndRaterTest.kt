/*
 * Checks the recent list's cap and order through DataHelper directly. It checks the rating prompt
 * by writing VMAppRater's preference keys and then building MainActivity, whose launch is expected
 * to run the prompt check.
 */
package com.solreto.ajithhitsongs

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RecentAndRaterTest {

    @Test
    fun recentListKeepsNewestFirstAndDropsTheOldestPastTheMaximum() {
        val context = RuntimeEnvironment.getApplication()
        // Nothing has been saved yet, so the read gives null rather than an empty list.
        assertNull(DataHelper.getRecentItems(context))
        // Eleven saves against a cap of ten: id11 is newest and first, id1 drops, and id2 is last.
        for (i in 1..Utils.recent_Max_Count + 1) {
            DataHelper.appendRecentItem(Song("id$i", "Song $i", "mass"), context)
        }
        val ids = DataHelper.getRecentItems(context)!!.map { it.id }
        assertEquals(Utils.recent_Max_Count, ids.size)
        assertEquals("id11", ids.first())
        assertEquals("id2", ids.last())
    }

    /**
     * Writes the same keys that VMAppRater reads, backdating the first launch by whole days in
     * milliseconds.
     */
    private fun setLaunches(count: Long, daysAgo: Long) {
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
            .putLong("launch_count", count)
            .putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * 24 * 60 * 60 * 1000)
            .commit()
    }

    private lateinit var activity: MainActivity

    private fun launchedDialog(): AlertDialog? {
        // No server is needed here; the prompt is read as the latest dialog, and only if it is
        // still showing.
        Utils.genereURL = "http://127.0.0.1:9/songs.json"
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } as AlertDialog?
    }

    @Test
    fun promptsOnlyOnceBothThresholdsAreMet() {
        // A stored 5 becomes 6, under seven, so no prompt shows; then 20 becomes 21, but one day
        // is under three.
        setLaunches(5, 10)
        assertNull(launchedDialog())
        setLaunches(20, 1)
        assertNull(launchedDialog())
        // 6 becomes 7 and three days have passed, so the dialog shows, and its positive button
        // opens the store page.
        setLaunches(6, 3)
        val dialog = launchedDialog()!!
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("market://details?id=com.solreto.ajithhitsongs", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun noThanksIsNeverAskedAgain() {
        setLaunches(6, 3)
        // Declining sets the never flag, so even 50 launches over 50 days bring no prompt.
        launchedDialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        setLaunches(50, 50)
        assertNull(launchedDialog())
    }
}
