/*
 * Checks richie_readAllBytes on 8192 * 2 + 3616 = 19999 bytes, which is more than two default
 * buffers, and on an empty stream.
 */
package fi.selbenix.editions.reader.util

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayInputStream

class StreamUtilsTest {
    @Test
    fun readsStreamLongerThanOneChunkWholeAndEmptyStreamEmpty() {
        // Values cycle from 0 to 250, so each buffer-sized chunk starts at a different value.
        val bytes = ByteArray(DEFAULT_BUFFER_SIZE * 2 + 3616) { (it % 251).toByte() }
        assertArrayEquals(bytes, ByteArrayInputStream(bytes).richie_readAllBytes())
        assertEquals(0, ByteArrayInputStream(ByteArray(0)).richie_readAllBytes().size)
    }
}
