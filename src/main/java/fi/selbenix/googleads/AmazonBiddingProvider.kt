/*
 * Fetches Amazon bid parameters for one ad slot and returns them as custom targeting for a Google
 * Ad Manager request. Before each request it updates Amazon's global custom attributes with
 * session duration, impression depth and content URL. The suspend call resumes once the SDK
 * callback fires.
 */
package fi.selbenix.googleads

import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import fi.selbenix.common.Log
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class AmazonBiddingProvider internal constructor(
    val contentUrl: String?,
    val durationTracker: AmazonSessionDurationTracker,
    val height: Int,
    val impressionCounter: AmazonImpressionCounter,
    val slotUuid: String,
    val usPrivacyConsentString: String?,
    val width: Int
) : GoogleCustomTargetingProvider {
    /**
     * Both callbacks resume the continuation, so a failed bid yields an empty map instead of an
     * exception.
     */
    override suspend fun readCustomTargeting() = suspendCoroutine { continuation ->
        AdRegistration.addCustomAttribute("sessDuration", durationTracker.secondsSinceStartStringValue)
        AdRegistration.addCustomAttribute("impDepth", impressionCounter.stringValue)

        // The attributes are global to AdRegistration, so a null contentUrl must remove the
        // earlier value, or it would carry over to this request.
        contentUrl?.let { AdRegistration.addCustomAttribute("contentURL", it) }
            ?: AdRegistration.removeCustomAttribute("contentURL")

        val request = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.GOOGLE_AD_MANAGER))
        usPrivacyConsentString?.let { request.putCustomTarget("us_privacy", it) }
        request.setSizes(DTBAdSize(width, height, slotUuid))
        // The count is raised before loading, so it counts requests whether or not a bid comes
        // back.
        impressionCounter.increment()

        request.loadAd(object : DTBAdCallback {
            override fun onFailure(error: AdError) {
                Log.debug("AmazonBiddingProvider.readCustomTargeting.loadAd.onFailure: " +
                        "error: $error " +
                        "(code: ${error.code}, " +
                        "message: ${error.message})")
                continuation.resume(emptyMap<String, String>())
            }

            override fun onSuccess(response: DTBAdResponse) {
                continuation.resume(response.defaultDisplayAdsRequestCustomParams)
            }
        })
    }
}
