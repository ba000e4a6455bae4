/*
 * Wraps one Volley GET for a string. Each call builds its own request queue, enqueues the request
 * and then reports the start to the delegate. Later, Volley's listener checks that the body parses
 * as a JSON object before passing on the raw text, and it routes parse and network failures to
 * their own callbacks.
 */
package com.solreto.ajithhitsongs

import android.content.Context
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import org.json.JSONException
import org.json.JSONObject

class NetworkHelper {
    companion object {
        /**
         * Fetches the text at url and hands it to the delegate only when it is a JSON object.
         */
        fun getData(url: String, context: Context, delegate: NetworkInterface) {
            val request = StringRequest(url, Response.Listener { response ->
                try {
                    // The parsed object is thrown away; the parse only tests the text, so
                    // didFinished gets the original string.
                    JSONObject(response)
                } catch (e: JSONException) {
                    delegate.didFinishWithJsonParseException(e)
                    return@Listener
                }
                delegate.didFinished(response)
            }, Response.ErrorListener { error -> delegate.didFinishedWitherror(error) })
            Volley.newRequestQueue(context.applicationContext).add(request)
            delegate.didStartLoaded()
        }
    }
}
