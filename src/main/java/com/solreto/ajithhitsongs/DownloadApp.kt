/*
 * Holds an optional URL and text, both null by default.
 */
package com.solreto.ajithhitsongs

data class DownloadApp(val url: String? = null, val text: String? = null)
