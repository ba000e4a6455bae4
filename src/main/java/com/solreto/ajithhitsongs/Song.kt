package com.solreto.ajithhitsongs

/**
 * One song: id is its YouTube video id and tag the id of its category.
 */
data class Song(val id: String, val title: String, val tag: String)
