/*
 * Callbacks of NetworkHelper.getData: didStartLoaded after enqueuing, then one of the success,
 * network error or parse error calls.
 */
package com.solreto.ajithhitsongs

import com.android.volley.VolleyError
import org.json.JSONException

interface NetworkInterface {
    fun didStartLoaded()
    fun didFinished(response: String)
    fun didFinishedWitherror(error: VolleyError)
    fun didFinishWithJsonParseException(error: JSONException)
}
