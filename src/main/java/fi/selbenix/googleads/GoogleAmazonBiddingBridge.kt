package fi.selbenix.googleads

import android.content.Context
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBLogLevel
import fi.selbenix.common.utils.classExists

class GoogleAmazonBiddingBridge(
    val durationTracker: AmazonSessionDurationTracker,
    val impressionCounter: AmazonImpressionCounter
) {
    /**
     * Every provider shares this bridge's tracker and counter. Session time and impression depth
     * therefore add up across all slots.
     */
    fun makeProvider(
        contentUrl: String?,
        height: Int,
        slotUuid: String,
        usPrivacyConsentString: String?,
        width: Int
    ): GoogleCustomTargetingProvider {
        return AmazonBiddingProvider(
            contentUrl,
            durationTracker,
            height,
            impressionCounter,
            slotUuid,
            usPrivacyConsentString,
            width
        )
    }

    /**
     * The bridge is built through invoke, which gives null when the Amazon SDK is not on the
     * classpath. Each bridge's session starts when it is created.
     */
    companion object {
        /**
         * Creates a `GoogleAmazonBiddingBridge` if the Amazon ad SDK is actually available on
         * the classpath, with a new [AmazonSessionDurationTracker] and [AmazonImpressionCounter].
         */
        operator fun invoke(): GoogleAmazonBiddingBridge? =
            if (classExists { AdRegistration::class.java }) {
                GoogleAmazonBiddingBridge(
                    AmazonSessionDurationTracker(),
                    AmazonImpressionCounter()
                )
            } else {
                null
            }

        /**
         * Initializes the Amazon SDK. Call if Amazon ad support should be enabled.
         */
        fun configure(appId: String, context: Context) {
            try {
                AdRegistration.getInstance(appId, context)
                AdRegistration.enableLogging(true, DTBLogLevel.Warn)
                AdRegistration.enableTesting(false)
            } catch (error: NoClassDefFoundError) {
                // Ignore; happens if the app uses Google SDK but does not include the
                // Amazon Bidding SDK
            }
        }
    }
}
