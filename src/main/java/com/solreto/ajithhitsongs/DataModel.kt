/*
 * Holds loaded categories and songs with image URLs and display and ad settings; fields with
 * defaults may be absent.
 */
package com.solreto.ajithhitsongs

data class DataModel (
    val categories: ArrayList<Category>? = null,
    val songs: ArrayList<Song>? = null,
    val imageURL: String? = null,
    val showAd: Boolean,
    val showInterstialAd: Boolean,
    val displayAlterTitle: Boolean,
    val avatarImgURL: String,
    val bannerURL: String,
    val downloadApp: DownloadApp? = null,
    val personalizedAds: PersonalizedAds? = null
)
