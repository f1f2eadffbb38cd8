/*
 * The contract a consent platform implements. It exposes the current consent strings and accepted
 * keys, answers per-key consent questions and reports changes to added
 * PrivacyPolicyConsentListeners. configure receives the activity, a CmpPresentationHelper for
 * showing its screens and a provider of the user's external id, which can be null.
 */
package fi.selbenix.common.privacypolicy

import android.app.Activity

/**
 * A consent management platform that the SDK hands consent questions to.
 */
interface ExternalCmp {
    val id: String
    val iabString: String
    val gppString: String
    val gppSid: String
    val usString: String
    val analyticsPrivacyPolicyConsentString: String
    val acceptedKeys: List<String>

    fun hasPrivacyConsentForKey(key: String): Boolean

    fun loginStateChanged()

    fun addListener(listener: PrivacyPolicyConsentListener)

    fun configure(
        activity: Activity,
        presentationHelper: CmpPresentationHelper,
        provideUserExternalId: () -> String?
    )

    fun showPrivacyPolicy()

    fun opportuneTimeToDisplayConsentDialog(completion: () -> Unit)
}
