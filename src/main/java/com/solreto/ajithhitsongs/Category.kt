/*
 * Holds one category's id, its two possible display titles and an optional image URL.
 */
package com.solreto.ajithhitsongs

data class Category(val id:String, val title:String,val alterTitle: String, val url:String?)
