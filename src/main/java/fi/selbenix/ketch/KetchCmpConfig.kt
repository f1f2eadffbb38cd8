/*
 * Parses the CMP's JSON configuration once, at construction. The four required codes use
 * getString, which throws JSONException when a key is missing. The optional fields use optString,
 * which gives an empty string for a missing key, and are then reduced by ifNotNullOrBlank.
 * preferencesTabs re-parses the stored tab string on every access.
 */
package fi.selbenix.ketch

import com.ketch.android.Ketch
import fi.selbenix.common.extensions.ifNotNullOrBlank
import org.json.JSONObject

internal class KetchCmpConfig(jsonConfig: String) {
    public val experienceToShow: String
    public val organizationCode: String
    public val propertyCode: String
    public val environmentCode: String
    public val regionCode: String?
    public val jurisdictionCode: String?
    public val preferencesTabsString: String?

    init {
        val jsonObject = JSONObject(jsonConfig)
        experienceToShow = jsonObject.getString("experienceToShow")
        organizationCode = jsonObject.getString("organizationCode")
        propertyCode = jsonObject.getString("propertyCode")
        environmentCode = jsonObject.getString("environmentCode")
        regionCode = jsonObject.optString("regionCode").ifNotNullOrBlank()
        jurisdictionCode = jsonObject.optString("jurisdictionCode").ifNotNullOrBlank()
        preferencesTabsString = jsonObject.optString("preferencesTabs").ifNotNullOrBlank()
    }

    private fun parsePreferencesTab(s: String?): Ketch.PreferencesTab? {
        // The match against urlParameter is exact and case-sensitive. A null or unknown value
        // gives null.
        return Ketch.PreferencesTab.values().firstOrNull { tab -> tab.urlParameter == s }
    }

    public val preferencesTabs: List<Ketch.PreferencesTab>
        get() {
            val tabString = preferencesTabsString ?: return listOf()
            // For example, " a , b" is split and trimmed to "a" and "b". Each is kept only if it
            // equals some tab's urlParameter, so unknown names drop out and the list may end up
            // empty.
            return tabString.split(",").mapNotNull { parsePreferencesTab(it.trim()) }
        }
}
