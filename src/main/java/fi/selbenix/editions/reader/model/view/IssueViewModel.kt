/*
 * Holds an issue's spreads and its ad slot name, and collects the slot ads placed in the issue.
 * Placements only accumulate through addSlotInfos, with no removal and no check for duplicates.
 */
package fi.selbenix.editions.reader.model.view

import fi.selbenix.editions.reader.model.SlotAdInfo

/**
 * The reader's model of an issue: its spreads, its ad slot (null when it has none) and the slot
 * ads placed between its spreads.
 */
class IssueViewModel(
    val spreads: List<SpreadViewModel>,
    val adSlotName: String? = null,
    private val spreadLayout: Boolean = false
) {
    private val placedSlotInfos = mutableListOf<SlotAdInfo>()

    /**
     * Returns the backing list itself, typed as read-only, so it shows later additions.
     */
    val slotInfos: List<SlotAdInfo>
        get() = placedSlotInfos

    fun spreadCount() = spreads.size

    fun getSpread(index: Int) = spreads[index]

    fun usesSpreadLayout() = spreadLayout

    fun addSlotInfos(slotInfos: List<SlotAdInfo>) {
        placedSlotInfos.addAll(slotInfos)
    }
}

/**
 * One spread: its index in the issue and its noAdsAfter flag.
 */
class SpreadViewModel(val indexInIssue: Int, private val noAdsAfter: Boolean = false) {
    fun noAdsAfter() = noAdsAfter
}
