/*
 * Receives the new consent strings and accepted keys when a consent platform reports a change.
 */
package fi.selbenix.common.privacypolicy

interface PrivacyPolicyConsentListener {
    fun onPrivacyPolicyChanged(iabString: String, usString: String, acceptedKeys: List<String>)
}
