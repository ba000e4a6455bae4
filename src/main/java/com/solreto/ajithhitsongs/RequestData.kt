package com.solreto.ajithhitsongs

import android.content.Context

/**
 * One recent-list operation for SaveDataTask; item is the song to save and is null for Read.
 */
data class RequestData(val item: Song?, val type: OperationType, val context: Context, val delegate: SaveDataInterface)
