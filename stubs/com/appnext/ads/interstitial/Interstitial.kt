// Stand-in for the Appnext ad SDK's interstitial, which no registry serves: as there is no ad
// network here, showAd reports NO_ADS to the error callback once the call has returned.
package com.appnext.ads.interstitial

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.appnext.core.AppnextError
import com.appnext.core.callbacks.OnAdClosed
import com.appnext.core.callbacks.OnAdError

class Interstitial(context: Context, val placementId: String) {
    private var onAdError: OnAdError? = null
    private var onAdClosed: OnAdClosed? = null

    fun loadAd() {}

    fun showAd() {
        Handler(Looper.getMainLooper()).post { onAdError?.adError(AppnextError.NO_ADS) }
    }

    fun setOnAdErrorCallback(callback: OnAdError) {
        onAdError = callback
    }

    fun setOnAdClosedCallback(callback: OnAdClosed) {
        onAdClosed = callback
    }
}
