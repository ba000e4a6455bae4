// Stand-in for the Appnext ad SDK's callbacks, which no registry serves.
package com.appnext.core.callbacks

interface OnAdClosed {
    fun onAdClosed()
}

interface OnAdError {
    fun adError(error: String?)
}
