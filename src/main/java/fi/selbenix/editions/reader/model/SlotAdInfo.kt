package fi.selbenix.editions.reader.model

import fi.selbenix.ads.Flight

/**
 * A slot ad placed in an issue: the flight and the position it goes to.
 */
data class SlotAdInfo(val flight: Flight, val position: Int)
