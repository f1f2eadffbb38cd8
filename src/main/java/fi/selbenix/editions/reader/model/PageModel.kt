package fi.selbenix.editions.reader.model

/**
 * A page of an issue; adID is set when the page shows an ad.
 */
class PageModel(val adID: String? = null)
