/*
 * Lets callers subscribe to learn when a slot ad download has been merged.
 */
package fi.selbenix.ads.interfaces

import fi.selbenix.editions.reader.model.view.SlotListener

interface AdManagerListening {
    fun addSlotListener(listener: SlotListener)

    fun removeSlotListener(listener: SlotListener)
}
