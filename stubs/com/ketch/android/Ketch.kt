// Stand-in for the Ketch Android SDK (no registry serves it; the consent service is not rebuilt).
// It keeps the identities, region and jurisdiction it is given and answers through its listener on
// the main thread: loadConsent with onConsentUpdated, loadPreferences with onWillShowExperience,
// then onShow.
package com.ketch.android

import android.app.Activity
import android.app.FragmentManager
import android.os.Handler
import android.os.Looper
import com.ketch.android.data.Consent
import com.ketch.android.data.HideExperienceStatus
import com.ketch.android.data.KetchConfig
import com.ketch.android.data.WillShowExperienceType
import java.lang.ref.WeakReference

/**
 * The activity, fragment manager, organization code, property and environment are unused here; the
 * Ketch SDK uses them to fetch its configuration and show its experiences.
 */
class Ketch(
    activity: WeakReference<Activity>,
    fragmentManager: WeakReference<FragmentManager>,
    organizationCode: String,
    property: String,
    environment: String,
    private val listener: Listener
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var identityMap: Map<String, String> = emptyMap()
    private var regionCode: String? = null
    private var jurisdictionCode: String? = null

    val identities: Map<String, String>
        get() = identityMap
    val region: String?
        get() = regionCode
    val jurisdiction: String?
        get() = jurisdictionCode

    fun setIdentities(identities: Map<String, String>) {
        identityMap = identities
    }

    fun setRegion(region: String) {
        regionCode = region
    }

    fun setJurisdiction(jurisdiction: String) {
        jurisdictionCode = jurisdiction
    }

    fun loadConsent() {
        mainHandler.post { listener.onConsentUpdated(Consent()) }
    }

    /**
     * tabs and tab are ignored and nothing is displayed, yet onShow still fires.
     */
    fun loadPreferences(tabs: List<PreferencesTab>, tab: PreferencesTab) {
        mainHandler.post {
            listener.onWillShowExperience(WillShowExperienceType.PreferenceExperience)
            listener.onShow()
        }
    }

    enum class PreferencesTab(val urlParameter: String) {
        OVERVIEW("overviewTab"),
        RIGHTS("rightsTab"),
        CONSENTS("consentsTab"),
        SUBSCRIPTIONS("subscriptionsTab"),
    }

    interface Listener {
        fun onShow()
        fun onDismiss(hideExperienceStatus: HideExperienceStatus)
        fun onError(message: String?)
        fun onWillShowExperience(type: WillShowExperienceType)
        fun onConfigUpdated(config: KetchConfig?)
        fun onConsentUpdated(consent: Consent)
        fun onIdentitiesUpdated(identities: String?)
        fun onEnvironmentUpdated(environment: String?)
        fun onJurisdictionUpdated(jurisdiction: String?)
        fun onRegionInfoUpdated(regionInfo: String?)
        fun onTCFUpdated(values: Map<String, Any?>)
        fun onUSPrivacyUpdated(values: Map<String, Any?>)
        fun onGPPUpdated(values: Map<String, Any?>)
    }
}
