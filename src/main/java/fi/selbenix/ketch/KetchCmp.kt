/*
 * Connects the Ketch consent SDK to the app's ExternalCmp interface. configure() stores the
 * activity, presentation helper and external-id provider, then loadKetch() builds a Ketch
 * instance, sets its identities and optional region and jurisdiction, and calls loadConsent(). The
 * consent strings are not held here: each getter reads its value from the injected
 * SharedPreferences under the keys in the companion object. showPrivacyPolicy() puts a loading
 * spinner up through the presentation helper and asks the SDK for the preferences experience. The
 * SDK listener removes that spinner and passes consent updates on to listeners that are held
 * weakly.
 */
package fi.selbenix.ketch

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import com.ketch.android.Ketch
import com.ketch.android.data.Consent
import com.ketch.android.data.HideExperienceStatus
import com.ketch.android.data.KetchConfig
import com.ketch.android.data.WillShowExperienceType
import fi.selbenix.common.playservices.AppSetInfo
import fi.selbenix.common.privacypolicy.CmpPresentationHelper
import fi.selbenix.common.privacypolicy.ExternalCmp
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentListener
import java.lang.ref.WeakReference

/**
 * The JSON config is parsed as soon as the object is built, so malformed or incomplete JSON makes
 * construction throw.
 */
public class KetchCmp(
    jsonConfig: String,
    private val context: Context,
    private val sharedPreferences: SharedPreferences,
    private val appSetInfo: AppSetInfo,
) : ExternalCmp {
    override val id: String = "ketch"

    private val config = KetchCmpConfig(jsonConfig)

    /**
     * Weak references let a listener be collected without unregistering. Cleared entries are
     * skipped when notifying but are never removed from the list.
     */
    private val listeners = mutableListOf<WeakReference<PrivacyPolicyConsentListener>>()
    /**
     * This is the spinner view currently shown through presentationHelper. Only one is tracked, so
     * a new one replaces it only after the old one has been removed.
     */
    private var loadingSpinner: View? = null

    private var activity: Activity? = null
    private var presentationHelper: CmpPresentationHelper? = null
    private var ketch: Ketch? = null

    private var userExternalIdProvider: (() -> String?)? = null

    /**
     * A missing key gives an empty string rather than null. The other three IAB getters below work
     * the same way.
     */
    override val iabString: String
        get() = sharedPreferences.getString(IAB_TCF_TCSTRING, null) ?: ""

    override val gppString: String
        get() = sharedPreferences.getString(IAB_GPP_HDR_GPPSTRING, null) ?: ""

    override val gppSid: String
        get() = sharedPreferences.getString(IAB_GPP_GPPSID, null) ?: ""

    override val usString: String
        get() = sharedPreferences.getString(IAB_US_PRIVACY_STRING, null) ?: ""

    /**
     * These overrides report nothing: no analytics string, no accepted keys, and false for every
     * key.
     */
    override val analyticsPrivacyPolicyConsentString: String
        get() = ""

    override val acceptedKeys: List<String>
        get() = listOf()

    override fun hasPrivacyConsentForKey(key: String): Boolean = false

    /**
     * Rebuilding the instance makes the realm_id identity pick up the provider's current external
     * id. It does nothing until configure() has supplied an activity.
     */
    override fun loginStateChanged() {
        loadKetch()
    }

    override fun addListener(listener: PrivacyPolicyConsentListener) {
        // Duplicates are detected by identity against referents that are still alive, so the same
        // listener is not stored twice.
        if (!listeners.any { it.get() === listener }) listeners.add(WeakReference(listener))
    }

    override fun configure(
        activity: Activity,
        presentationHelper: CmpPresentationHelper,
        provideUserExternalId: () -> String?
    ) {
        this.activity = activity
        this.presentationHelper = presentationHelper
        userExternalIdProvider = provideUserExternalId

        // Loading needs the activity and fragment manager stored just above, which is why it runs
        // after the assignments.
        loadKetch()
    }

    @SuppressLint("InflateParams")
    override fun showPrivacyPolicy() {
        // Only the preferences experience with at least one recognised tab opens anything, and
        // only once loading has made an instance; otherwise this is a no-op.
        if (config.experienceToShow == "preferences" && config.preferencesTabs.isNotEmpty() && ketch != null) {
            @SuppressLint("InflateParams")
            val loadingSpinner =
                LayoutInflater.from(this.context).inflate(R.layout.ketch_loading_view, null)

            loadingSpinner?.let { view ->
                // A spinner from an earlier request that has not been answered yet goes first.
                dismissSpinner()
                presentationHelper?.showView(view)
                this.loadingSpinner = view
            }

            ketch?.let {
                val tabs = config.preferencesTabs
                // The first configured tab is the one that opens. The isNotEmpty() check above
                // ensures that first() does not throw.
                it.loadPreferences(tabs, tabs.first())
            }
        }
    }

    override fun opportuneTimeToDisplayConsentDialog(completion: () -> Unit) {
        // There is no gating; the completion runs at once on the caller's thread.
        completion()
    }

    /**
     * Only three callbacks act: an error or an upcoming experience removes the spinner, and a
     * consent update notifies listeners.
     */
    private val listener = object : Ketch.Listener {
        override fun onShow() { /* Intentionally blank */
        }

        override fun onDismiss(hideExperienceStatus: HideExperienceStatus) { /* Intentionally blank */
        }

        override fun onError(message: String?) {
            dismissSpinner()
        }

        override fun onWillShowExperience(type: WillShowExperienceType) {
            dismissSpinner()
        }

        override fun onConfigUpdated(config: KetchConfig?) { /* Intentionally blank */
        }

        override fun onConsentUpdated(consent: Consent) {
            notifyListeners()
        }

        override fun onIdentitiesUpdated(identities: String?) { /* Intentionally blank */
        }

        override fun onEnvironmentUpdated(environment: String?) { /* Intentionally blank */
        }

        override fun onJurisdictionUpdated(jurisdiction: String?) { /* Intentionally blank */
        }

        override fun onRegionInfoUpdated(regionInfo: String?) { /* Intentionally blank */
        }

        override fun onTCFUpdated(values: Map<String, Any?>) { /* Intentionally blank */
        }

        override fun onUSPrivacyUpdated(values: Map<String, Any?>) { /* Intentionally blank */
        }

        override fun onGPPUpdated(values: Map<String, Any?>) { /* Intentionally blank */
        }
    }

    private fun loadKetch() {
        // Both guards return silently, so loading is skipped until configure() has run with a
        // helper that exposes a fragment manager.
        val loadIntoActivity = activity ?: return
        val fragmentManager = presentationHelper?.fragmentManager ?: return

        // A missing app set id or external id is sent as an empty string rather than being left
        // out.
        val appSetId = appSetInfo.identifier ?: ""

        val userExternalId = userExternalIdProvider?.invoke() ?: ""

        // Each call replaces any earlier instance. The SDK receives the activity and fragment
        // manager only through weak references.
        this.ketch = Ketch(
            WeakReference(loadIntoActivity),
            WeakReference(fragmentManager),
            config.organizationCode,
            config.propertyCode,
            config.environmentCode,
            listener
        )

        this.ketch?.let { ketch ->
            ketch.setIdentities(
                identities = mapOf(
                    "android_app_set_id" to appSetId,
                    "realm_id" to userExternalId
                )
            )

            config.regionCode?.let {
                ketch.setRegion(it)
            }
            config.jurisdictionCode?.let {
                ketch.setJurisdiction(it)
            }

            // Consent is requested last, after identities, region and jurisdiction have been set
            // on the instance.
            ketch.loadConsent()
        }
    }

    private fun notifyListeners() {
        for (weakListener in listeners) {
            val listener = weakListener.get()
            // Only the IAB TCF and US strings and the always-empty key list are passed, all read
            // fresh at the moment of notification.
            listener?.onPrivacyPolicyChanged(
                iabString = this.iabString,
                usString = this.usString,
                acceptedKeys = acceptedKeys
            )
        }
    }

    private fun dismissSpinner() {
        // This is a no-op when no spinner is showing, so every listener callback can call it
        // without checking first.
        val spinner = loadingSpinner ?: return
        presentationHelper?.removeView(spinner)
        loadingSpinner = null
    }

    /**
     * These are the SharedPreferences keys that the string getters read.
     */
    private companion object {
        const val IAB_TCF_TCSTRING = "IABTCF_TCString"
        const val IAB_US_PRIVACY_STRING = "IABUSPrivacy_String"
        const val IAB_GPP_HDR_GPPSTRING = "IABGPP_HDR_GppString"
        const val IAB_GPP_GPPSID = "IABGPP_GppSID"
    }
}
