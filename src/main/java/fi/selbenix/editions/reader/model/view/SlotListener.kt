/*
 * The callback AdManager calls on each registered listener after a slot ad download has been
 * merged.
 */
package fi.selbenix.editions.reader.model.view

interface SlotListener {
    fun onSlotProcessed()
}
