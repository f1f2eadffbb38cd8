/*
 * Exposes AdManager's internal download flag to code in another package of the same module.
 */
package fi.selbenix.editions.reader.model.view

import fi.selbenix.ads.AdManager

/**
 * Reads the ad manager's state that is internal to this module.
 */
object AdsPrivateApi {
    fun isDownloadingSlotAds(adManager: AdManager) = adManager.isDownloadingSlotAds
}
