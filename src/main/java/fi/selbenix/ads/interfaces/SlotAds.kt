/*
 * Hands out the next slot ad for a slot name, or null when there is none.
 */
package fi.selbenix.ads.interfaces

import fi.selbenix.ads.Flight

interface SlotAds {
    fun nextFlightForSlot(slotName: String): Flight?
}
