package fi.selbenix.common.playservices

/**
 * The app set id, null while it is not known. Fetching it from Google Play services is the
 * device's part.
 */
class AppSetInfo(var identifier: String? = null)
