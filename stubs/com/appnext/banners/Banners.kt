// Stand-in for the Appnext ad SDK's banner, which no registry serves: a View that a layout can
// hold; as there is no ad network here, each request reports NO_ADS to the listener once the
// call has returned, as a network answer would.
package com.appnext.banners

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.appnext.core.AppnextAdCreativeType
import com.appnext.core.AppnextError

class BannerAdRequest

open class BannerListener {
    open fun onError(error: AppnextError?) {}
    open fun onAdClicked() {}
    open fun adImpression() {}
    open fun onAdLoaded(bannerId: String?, creativeType: AppnextAdCreativeType?) {}
}

class BannerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var bannerListener: BannerListener? = null

    fun loadAd(request: BannerAdRequest) {
        post { bannerListener?.onError(AppnextError(AppnextError.NO_ADS)) }
    }
}
