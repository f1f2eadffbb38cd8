/*
 * Maps null, empty and whitespace-only strings to null and returns any other string unchanged.
 */
package fi.selbenix.common.extensions

fun String?.ifNotNullOrBlank(): String? = if (isNullOrBlank()) null else this
