package com.solreto.ajithhitsongs

/**
 * The served full-screen offer, shown when display is true.
 */
data class PersonalizedAds(val display: Boolean, val text: String? = null, val url: String? = null, val imgUrl: String? = null)
