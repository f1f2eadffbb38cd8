/*
 * Checks how SlotAdProcessor places an AdManager's flights into an issue. It covers flights
 * already downloaded, a download that is still under way, and issues where nothing can be placed.
 * Each test counts completion calls, which are expected once per processed issue.
 */
package fi.selbenix.editions.reader.model.view

import fi.selbenix.ads.AdManager
import fi.selbenix.ads.Flight
import fi.selbenix.editions.reader.model.SlotAdInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SlotAdProcessorTest {
    private var completions = 0
    private val listener = object : SlotAdProcessor.CompletionListener {
        override fun onComplete() {
            completions++
        }
    }

    /**
     * Spread 1 is the only spread with noAdsAfter set, and the slot name defaults to front.
     */
    private fun issue(spreadCount: Int, slotName: String? = "front") = IssueViewModel(
        List(spreadCount) { SpreadViewModel(it, noAdsAfter = it == 1) }, slotName
    )

    /**
     * The source calls back at once, so the download has finished before the processor runs.
     */
    private fun adManager(flights: Map<String, List<Flight>>) = AdManager().apply { downloadSlotAds { it(flights) } }

    @Test
    fun placesFlightsAfterEligibleSpreads() {
        val issue = issue(4)
        SlotAdProcessor.processAdSlot(adManager(mapOf("front" to listOf(Flight("f1"), Flight("f2")))), issue, listener)
        // With four spreads and two flights, f1 is expected at position 1 and f2 at position 3, in
        // flight order.
        assertEquals(listOf(SlotAdInfo(Flight("f1"), 1), SlotAdInfo(Flight("f2"), 3)), issue.slotInfos)
        assertEquals(1, completions)
    }

    @Test
    fun waitsForSlotAdDownloadUnderWay() {
        val adManager = AdManager()
        var finishDownload: ((Map<String, List<Flight>>) -> Unit)? = null
        adManager.downloadSlotAds { finishDownload = it }
        val issue = issue(3)
        SlotAdProcessor.processAdSlot(adManager, issue, listener)
        // While the download is under way, nothing is placed and completion has not been reported.
        assertEquals(0, completions)

        finishDownload!!(mapOf("front" to listOf(Flight("f1"))))
        assertEquals(listOf(SlotAdInfo(Flight("f1"), 1)), issue.slotInfos)
        assertEquals(1, completions)

        // The listener removed itself, so a later download does not place ads again.
        adManager.downloadSlotAds { it(mapOf("front" to listOf(Flight("f2")))) }
        assertEquals(1, completions)
    }

    @Test
    fun completesWithoutAdsWhenNothingCanBePlaced() {
        val flights = mapOf("front" to listOf(Flight("f1")))
        // The issues are: a single spread; no slot name; and a slot name that has no flights.
        val issues = listOf(issue(1), issue(4, slotName = null), issue(4, slotName = "back"))
        issues.forEach { SlotAdProcessor.processAdSlot(adManager(flights), it, listener) }
        issues.forEach { assertEquals(emptyList<SlotAdInfo>(), it.slotInfos) }
        assertEquals(3, completions)
    }
}
