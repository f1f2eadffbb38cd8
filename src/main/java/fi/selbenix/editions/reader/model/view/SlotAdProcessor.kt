/*
 * Decides where slot ads go between an issue's spreads and hands the resulting SlotAdInfo list to
 * the IssueViewModel. If slot ads are still downloading, placement is put off until a SlotListener
 * reports that the slot was processed. The completion listener is called exactly once on every
 * path, including early exits.
 */
package fi.selbenix.editions.reader.model.view

import fi.selbenix.ads.AdManager
import fi.selbenix.ads.interfaces.AdManagerListening
import fi.selbenix.ads.interfaces.SlotAds
import fi.selbenix.common.Log
import fi.selbenix.editions.reader.model.SlotAdInfo

object SlotAdProcessor {

    interface CompletionListener {
        fun onComplete()
    }

    @JvmStatic
    fun processAdSlot(
        adManager: AdManager,
        issue: IssueViewModel,
        completionListener: CompletionListener
    ) = processAdSlot(adManager, adManager, adManager, issue, completionListener)

    /**
     * Takes the manager, its listener registry and its slot-ad source as separate parameters; the
     * overload above passes the same AdManager for all three.
     */
    @JvmStatic
    fun processAdSlot(
        adManager: AdManager,
        adManagerListening: AdManagerListening,
        slotAds: SlotAds,
        issue: IssueViewModel,
        completionListener: CompletionListener
    ) {
        // An issue with zero or one spread has no gap between spreads, so it gets no ads, but
        // completion is still reported.
        if (issue.spreadCount() <= 1) {
            Log.debug("Not enough pages for slot ads.")
            completionListener.onComplete()
            return
        }

        val adSlotName = issue.adSlotName
        if (adSlotName == null) {
            completionListener.onComplete()
            return
        }

        // While a download is running, placement waits for the listener so that nextFlightForSlot
        // sees the downloaded flights.
        if (AdsPrivateApi.isDownloadingSlotAds(adManager)) {
            adManagerListening.addSlotListener(
                    slotListener(adManagerListening, issue, adSlotName, slotAds, completionListener))
        } else {
            performPageViews(issue, adSlotName, slotAds, completionListener)
        }
    }

    private fun performPageViews(
        model: IssueViewModel,
        slotName: String,
        slotAds: SlotAds,
        completionListener: CompletionListener
    ) {
        val slotInfos: MutableList<SlotAdInfo> = ArrayList()
        // This is safe because the check above guarantees at least two spreads. No ad is placed
        // after the last spread.
        val lastSpread = model.getSpread(model.spreadCount() - 1)

        model.spreads.forEach { spread ->
            if (!spread.noAdsAfter() && spread != lastSpread) {
                Log.debug { "Calling nextFlightForSlot for slot '$slotName', spread index: ${spread.indexInIssue}" }
                val flight = slotAds.nextFlightForSlot(slotName)
                if (flight != null) {
                    Log.debug { "Got flight: $flight" }
                    // The ad goes at the position after its spread. For example, with spreads 0, 1
                    // and 2 and no noAdsAfter flags, flights are requested for spreads 0 and 1 and
                    // placed at 1 and 2.
                    slotInfos.add(SlotAdInfo(flight, spread.indexInIssue + 1))
                }
            }
        }
        model.addSlotInfos(slotInfos)
        completionListener.onComplete()
    }

    private fun slotListener(
        adManagerListening: AdManagerListening,
        model: IssueViewModel,
        slotName: String,
        slotAds: SlotAds,
        completionListener: CompletionListener
    ): SlotListener = object : SlotListener {
        override fun onSlotProcessed() {
            // Removing itself first keeps placement from running again on a later slot event.
            adManagerListening.removeSlotListener(this)
            performPageViews(model, slotName, slotAds, completionListener)
        }
    }

}
