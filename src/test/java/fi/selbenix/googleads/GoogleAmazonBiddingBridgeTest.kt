/*
 * Checks the bidding bridge's custom targeting before and after configure, and checks the provider
 * deserializer. The targeting helper builds a provider from a parsed "amazon" entry and reads its
 * custom targeting inside runBlocking.
 */
package fi.selbenix.googleads

import com.google.gson.GsonBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GoogleAmazonBiddingBridgeTest {
    private val gson = GsonBuilder()
        .registerTypeAdapter(GoogleAdditionalProvider::class.java, GoogleAdditionalProviderDeserializer())
        .create()

    private fun provider(json: String) = gson.fromJson(json, GoogleAdditionalProvider::class.java)

    @Test
    fun bidTargetingCarriesSessionDepthUrlAndPrivacy() {
        // slot_uuid in the JSON is expected to end up in slotUuid.
        val amazon = provider("""{"name":"amazon","adData":{"height":250,"slot_uuid":"slot-1","width":300}}""")
            as GoogleAdditionalProvider.Amazon
        fun GoogleAmazonBiddingBridge.targeting(contentUrl: String?) = runBlocking {
            makeProvider(contentUrl, amazon.height, amazon.slotUuid, "1YNN", amazon.width).readCustomTargeting()
        }

        // Before the Amazon SDK is started, the bid fails and gives no targeting.
        assertEquals(emptyMap<String, String>(), GoogleAmazonBiddingBridge()!!.targeting("https://news/1"))

        GoogleAmazonBiddingBridge.configure("app-id", RuntimeEnvironment.getApplication())
        val bridge = GoogleAmazonBiddingBridge()!!
        val first = bridge.targeting("https://news/1")
        // The first bid on a bridge reports a session duration of 0, a depth of 0, the given url
        // and the privacy string it was passed.
        assertEquals("0", first["sessDuration"])
        assertEquals("0", first["impDepth"])
        assertEquals("https://news/1", first["contentURL"])
        assertEquals("1YNN", first["us_privacy"])

        val next = bridge.targeting(null)
        // Depth counts earlier bids on the same bridge, so the second bid gives 1, and a null url
        // leaves contentURL out.
        assertEquals("1", next["impDepth"])
        assertFalse(next.containsKey("contentURL"))
    }

    @Test
    fun deserializerGivesNullForUnknownNameOrMissingAdData() {
        assertNull(provider("""{"name":"other","adData":{"height":1,"slot_uuid":"s","width":1}}"""))
        // Missing adData gives null instead of throwing.
        assertNull(provider("""{"name":"amazon"}"""))
    }
}
