/*
 * Reads an InputStream to end of stream into one byte array. The first chunk is kept alone and a
 * list is created only when a second chunk arrives. With DEFAULT_BUFFER_SIZE 8192, a 20000-byte
 * stream gives chunks of 8192, 8192 and 3616, which are copied into a 20000-byte result.
 */
package fi.selbenix.editions.reader.util

import java.io.InputStream

// Reads the stream to its end in chunks of at most DEFAULT_BUFFER_SIZE bytes and joins them.
fun InputStream.richie_readAllBytes(): ByteArray {
    var buf: ByteArray? = null
    var result: MutableList<ByteArray>? = null
    var total = 0
    var remaining = Int.MAX_VALUE
    var n = 0

    do {
        var buffer = ByteArray(DEFAULT_BUFFER_SIZE.coerceAtMost(remaining))
        var nRead = 0

        while (true) {
            // Fills the buffer until read returns -1, or returns 0 once the buffer is full. The
            // outer loop stops only after -1 has been seen.
            n = read(buffer, nRead, (buffer.size - nRead).coerceAtMost(remaining))
            if (n <= 0) {
                break
            }
            nRead += n
            remaining -= n
        }

        if (nRead > 0) {
            // Total size is capped at MAX_BUFFER_SIZE, which keeps it below Int overflow.
            if (MAX_BUFFER_SIZE - total < nRead) {
                throw OutOfMemoryError("Required array size too large")
            }
            if (nRead < buffer.size) {
                buffer = buffer.copyOfRange(0, nRead)
            }
            total += nRead
            if (buf == null) {
                buf = buffer
            } else {
                if (result == null) {
                    result = mutableListOf(buf)
                }
                result.add(buffer)
            }
        }
    } while (n >= 0 && remaining > 0)

    return result?.let {
        val resultArray = ByteArray(total)
        var offset = 0
        remaining = total

        it.forEach { b ->
            val count = b.size.coerceAtMost(remaining)
            System.arraycopy(b, 0, resultArray, offset, count)
            offset += count
            remaining -= count
        }

        resultArray
    } ?: buf?.let {
        // A single short chunk was already trimmed, so it is usually returned without copying. An
        // empty stream gives an empty array.
        if (it.size == total) it else it.copyOf(total)
    } ?: ByteArray(0)
}

private const val MAX_BUFFER_SIZE = Int.MAX_VALUE - 8
