// Stand-in for the core types of the Appnext ad SDK, which no registry serves: there is no ad
// network here, so every request ends in NO_ADS.
package com.appnext.core

enum class AppnextAdCreativeType { STATIC, VIDEO }

class AppnextError(val errorMessage: String) {
    companion object {
        const val NO_ADS = "No Ads"
    }
}
