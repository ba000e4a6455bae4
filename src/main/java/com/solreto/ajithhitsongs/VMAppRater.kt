/*
 * Counts launches in its own preferences file and shows a three-way rating dialog once both the
 * launch limit and the elapsed-time limit are reached. Rating or declining stops all later
 * prompts, while postponing only resets the launch count.
 */
package com.solreto.ajithhitsongs

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * Asks for a rating once the app has been launched LAUNCHES_UNTIL_PROMPT times over at least
 * DAYS_UNTIL_PROMPT days, until the user rates it or declines.
 */
object VMAppRater {
    private const val DAYS_UNTIL_PROMPT = 3
    private const val LAUNCHES_UNTIL_PROMPT = 7
    private const val PREFS = "apprater"
    private const val DONT_SHOW_AGAIN = "dontshowagain"
    private const val LAUNCH_COUNT = "launch_count"
    private const val FIRST_LAUNCH = "date_firstlaunch"

    fun app_launched(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            return
        }
        // The count goes up before the check, so a stored 6 becomes 7 and meets the limit on this
        // launch.
        val launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1
        // A stored 0 means no first launch is recorded yet, so this launch's time becomes the
        // start of the three-day window.
        val firstLaunch = prefs.getLong(FIRST_LAUNCH, 0).takeIf { it != 0L } ?: System.currentTimeMillis()
        prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).commit()

        // Three days is 259,200,000 ms. Postponing keeps the first-launch time, so after a
        // postpone the prompt returns once seven more launches are counted.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT &&
            System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now) { _, _ ->
                    prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit()
                    Utils.rateApp(context)
                }
                .setNeutralButton(R.string.rate_later) { _, _ ->
                    prefs.edit().putLong(LAUNCH_COUNT, 0).commit()
                }
                .setNegativeButton(R.string.rate_never) { _, _ ->
                    prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit()
                }
                .show()
        }
    }
}
