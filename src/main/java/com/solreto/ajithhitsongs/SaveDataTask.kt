package com.solreto.ajithhitsongs

import android.os.AsyncTask

/**
 * Runs a Save or Read of the recent list through DataHelper off the main thread and hands the
 * result to the delegate: the saved list for Read, or the error path when nothing is saved.
 */
class SaveDataTask(private val data: RequestData) : AsyncTask<Void, Void, ArrayList<Song>?>() {

    override fun doInBackground(vararg params: Void?): ArrayList<Song>? {
        if (data.type == OperationType.Save) {
            data.item?.let { DataHelper.appendRecentItem(it, data.context) }
            return null
        }
        return DataHelper.getRecentItems(data.context)
    }

    override fun onPostExecute(result: ArrayList<Song>?) {
        if (data.type == OperationType.Read && result == null) {
            data.delegate.didFinishedWitherror(null)
        } else {
            data.delegate.didFinished(result, data.type)
        }
    }
}
