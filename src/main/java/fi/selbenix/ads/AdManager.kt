/*
 * Collects downloaded slot ads per slot name and hands them out in turn through nextFlightForSlot.
 * downloadSlotAds raises the download flag, merges what the source delivers into the per-slot
 * lists, clears the flag and then calls every SlotListener added through addSlotListener. Slot
 * lists only grow, and one stored index per slot keeps the rotation.
 */
package fi.selbenix.ads

import fi.selbenix.ads.interfaces.AdManagerListening
import fi.selbenix.ads.interfaces.SlotAds
import fi.selbenix.editions.reader.model.view.SlotListener

/**
 * Keeps the slot ads (flights) downloaded for each slot and hands them out in turn.
 */
class AdManager : AdManagerListening, SlotAds {
    /**
     * A later download appends to a slot's list, so it can hold the same flight twice.
     */
    private val flights = HashMap<String, MutableList<Flight>>()
    /**
     * The index is stored modulo the list size at that moment, so it is always below the current
     * size.
     */
    private val nextFlightIndexes = HashMap<String, Int>()
    private val slotListeners = mutableListOf<SlotListener>()

    /**
     * True from the start of downloadSlotAds until its callback runs; other packages read it
     * through AdsPrivateApi.
     */
    internal var isDownloadingSlotAds = false
        private set

    /**
     * Downloads slot ads from the source, which hands the flights per slot name to its callback
     * when it is done. Until then a download is under way.
     */
    fun downloadSlotAds(source: (onDownloaded: (Map<String, List<Flight>>) -> Unit) -> Unit) {
        isDownloadingSlotAds = true
        source { downloaded ->
            downloaded.forEach { (slotName, slotFlights) ->
                flights.getOrPut(slotName) { mutableListOf() }.addAll(slotFlights)
            }
            isDownloadingSlotAds = false
            // A copy, since a listener may remove itself while it is called.
            slotListeners.toList().forEach { it.onSlotProcessed() }
        }
    }

    override fun addSlotListener(listener: SlotListener) {
        slotListeners.add(listener)
    }

    override fun removeSlotListener(listener: SlotListener) {
        slotListeners.remove(listener)
    }

    override fun nextFlightForSlot(slotName: String): Flight? {
        val slotFlights = flights[slotName]
        if (slotFlights.isNullOrEmpty()) {
            return null
        }
        val index = nextFlightIndexes[slotName] ?: 0
        // With 3 flights, a stored 0 returns flight 0 and stores 1, and a stored 2 returns flight
        // 2 and wraps back to 0.
        nextFlightIndexes[slotName] = (index + 1) % slotFlights.size
        return slotFlights[index % slotFlights.size]
    }
}
