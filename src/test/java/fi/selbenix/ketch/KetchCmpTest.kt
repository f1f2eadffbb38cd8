/*
 * Checks KetchCmp against a Robolectric activity: the identities, region and jurisdiction it hands
 * to Ketch, the consent strings it reads from shared preferences, the spinner shown while
 * preferences open, and the config checks. Children added to or removed from the content view are
 * recorded by class name, and each listener call is recorded as its iab and us strings.
 */
package fi.selbenix.ketch

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.ketch.android.Ketch
import fi.selbenix.common.playservices.AppSetInfo
import fi.selbenix.common.privacypolicy.CmpPresentationHelper
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentListener
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KetchCmpTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
    private val contentChanges = mutableListOf<String>()
    /**
     * commit writes the preferences before any KetchCmp is built, so the consent strings are
     * present at configure.
     */
    private val prefs = activity.getSharedPreferences("consent", 0).apply {
        edit().putString("IABTCF_TCString", "tcf").putString("IABUSPrivacy_String", "1YNN").commit()
    }
    private val received = mutableListOf<String>()
    private val listener = object : PrivacyPolicyConsentListener {
        override fun onPrivacyPolicyChanged(iabString: String, usString: String, acceptedKeys: List<String>) {
            received.add("$iabString $usString")
        }
    }

    init {
        content.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                contentChanges.add("added ${child.javaClass.simpleName}")
            }

            override fun onChildViewRemoved(parent: View, child: View) {
                contentChanges.add("removed ${child.javaClass.simpleName}")
            }
        })
    }

    /**
     * extra has to begin with a comma, because it is appended after the last field of the JSON
     * object.
     */
    private fun config(extra: String) =
        """{"experienceToShow":"preferences","organizationCode":"org","propertyCode":"app","environmentCode":"production"$extra}"""

    /**
     * Idling the main looper runs the work that configure posted, so the listener has already been
     * called when this returns.
     */
    private fun configured(extra: String) = KetchCmp(config(extra), activity, prefs, AppSetInfo("app-set")).apply {
        addListener(listener)
        configure(activity, CmpPresentationHelper(activity)) { "user-1" }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads the private ketch field by reflection to get the Ketch instance the cmp built.
     */
    private val KetchCmp.ketch: Ketch
        get() = KetchCmp::class.java.getDeclaredField("ketch").apply { isAccessible = true }.get(this) as Ketch

    @Test
    fun loadsConsentAndShowsPreferencesBehindSpinner() {
        val cmp = configured(""","regionCode":"FI","jurisdictionCode":"gdpreu","preferencesTabs":"consentsTab, rightsTab"""")
        // Both the app set id and the user id from the provider become Ketch identities.
        assertEquals(mapOf("android_app_set_id" to "app-set", "realm_id" to "user-1"), cmp.ketch.identities)
        assertEquals("FI", cmp.ketch.region)
        assertEquals("gdpreu", cmp.ketch.jurisdiction)
        assertEquals(listOf("tcf 1YNN"), received)
        assertEquals("tcf", cmp.iabString)
        assertEquals("1YNN", cmp.usString)

        cmp.showPrivacyPolicy()
        // The spinner is the top child as soon as showPrivacyPolicy returns, and it is gone once
        // the main looper idles.
        assertTrue(content.getChildAt(content.childCount - 1) is ProgressBar)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("added ProgressBar", "removed ProgressBar"), contentChanges)
    }

    @Test
    fun configRules() {
        // With an unknown preferences tab, showPrivacyPolicy adds nothing, not even the spinner.
        configured(""","preferencesTabs":"unknownTab"""").showPrivacyPolicy()
        // replace turns experienceToShow into consent but leaves preferencesTabs alone, because
        // that key has no quote right after preferences. This cmp is never configured.
        KetchCmp(config(",\"preferencesTabs\":\"rightsTab\"").replace("preferences\"", "consent\""), activity, prefs, AppSetInfo())
            .showPrivacyPolicy()
        assertEquals(emptyList<String>(), contentChanges)

        // Without property and environment codes, the constructor throws.
        assertThrows(JSONException::class.java) {
            KetchCmp("""{"experienceToShow":"preferences","organizationCode":"org"}""", activity, prefs, AppSetInfo())
        }

        val blank = configured(""","regionCode":" ","jurisdictionCode":""""")
        assertNull(blank.ketch.region)
        assertNull(blank.ketch.jurisdiction)
        // Adding the same listener again does not make it told twice.
        blank.addListener(listener)
        blank.loginStateChanged()
        shadowOf(Looper.getMainLooper()).idle()
        // Three calls in all: one from each configured cmp in this test and one for the login
        // change.
        assertEquals(listOf("tcf 1YNN", "tcf 1YNN", "tcf 1YNN"), received)
    }
}
