/*
 * Probes for an optional dependency by running a block that names a class.
 */
package fi.selbenix.common.utils

/**
 * True when the class given by the block loads, false when it is missing from the class path.
 */
inline fun classExists(block: () -> Class<*>): Boolean =
    try {
        block()
        true
    } catch (error: NoClassDefFoundError) {
        // Only NoClassDefFoundError is caught, and any other throwable from the block propagates.
        false
    }
