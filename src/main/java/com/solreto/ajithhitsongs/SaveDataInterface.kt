/*
 * Receives SaveDataTask's outcome: the read list, or null after a Save, or an error.
 */
package com.solreto.ajithhitsongs

interface SaveDataInterface {
    fun didFinished(response: Any?, type: OperationType)
    fun didFinishedWitherror(error: String?)
}
