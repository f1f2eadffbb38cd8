package fi.selbenix.ads

/**
 * A slot ad downloaded for an ad slot.
 */
data class Flight(val id: String)
