/*
 * Indexes a tar archive in one pass over its 512-byte headers and records where each regular
 * file's data starts and how long it is. entryStream then opens a stream over one entry's bytes
 * inside the tar. The index also travels as a Parcelable: writeToParcel and CREATOR share one
 * field order, and a LinkedHashMap keeps the entries in archive order.
 */
package fi.selbenix.editions.reader.loading

import android.os.Parcel
import android.os.Parcelable
import com.google.common.io.ByteStreams
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * Where each regular file of an issue's tar file lies, so its files can be read without unpacking
 * the tar.
 */
class TarIndex(val tarFile: File, val entries: Map<String, Entry>) : Parcelable {

    /** The entry's data starts at offset in the tar file and is size bytes long. */
    class Entry(val offset: Long, val size: Long)

    /**
     * Each call opens a new file stream, and the caller closes the returned stream. An offset past
     * the end of the file makes skipFully throw EOFException.
     */
    fun entryStream(entry: Entry): InputStream {
        val input = FileInputStream(tarFile)
        ByteStreams.skipFully(input, entry.offset)
        return ByteStreams.limit(input, entry.size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Written as the path, the count, and then path, offset and size for each entry.
        // createFromParcel reads them back in that order.
        dest.writeString(tarFile.path)
        dest.writeInt(entries.size)
        for ((path, entry) in entries) {
            dest.writeString(path)
            dest.writeLong(entry.offset)
            dest.writeLong(entry.size)
        }
    }

    override fun describeContents() = 0

    companion object {
        private const val BLOCK_SIZE = 512

        @JvmField
        val CREATOR: Parcelable.Creator<TarIndex> = object : Parcelable.Creator<TarIndex> {
            override fun createFromParcel(parcel: Parcel): TarIndex {
                val tarFile = File(parcel.readString()!!)
                val entries = LinkedHashMap<String, Entry>()
                repeat(parcel.readInt()) {
                    // Kotlin evaluates arguments left to right, so the first long is the offset
                    // and the second is the size.
                    entries[parcel.readString()!!] = Entry(parcel.readLong(), parcel.readLong())
                }
                return TarIndex(tarFile, entries)
            }

            override fun newArray(size: Int): Array<TarIndex?> = arrayOfNulls(size)
        }

        /**
         * Reads the headers of a tar file (ustar or plain) and indexes its regular files.
         */
        @JvmStatic
        fun fromTarFile(tarFile: File): TarIndex {
            val entries = LinkedHashMap<String, Entry>()
            FileInputStream(tarFile).buffered().use { input ->
                val header = ByteArray(BLOCK_SIZE)
                var offset = 0L
                while (true) {
                    // A short read means the archive ended without its zero blocks, and the
                    // entries indexed so far are kept.
                    if (ByteStreams.read(input, header, 0, BLOCK_SIZE) < BLOCK_SIZE) break
                    // From here, offset points at the first byte of this entry's data.
                    offset += BLOCK_SIZE
                    // The archive ends with zero blocks.
                    if (header.all { it == 0.toByte() }) break
                    var name = field(header, 0, 100)
                    // ustar headers split long names, so a nonempty prefix is joined in front with
                    // a slash.
                    if (field(header, 257, 5) == "ustar") {
                        val prefix = field(header, 345, 155)
                        if (prefix.isNotEmpty()) name = "$prefix/$name"
                    }
                    // The size is octal text, so 00000001274 gives 700. An empty field counts as
                    // 0, and other non-octal text throws NumberFormatException.
                    val size = field(header, 124, 12).trim().ifEmpty { "0" }.toLong(8)
                    val type = header[156].toInt().toChar()
                    // Only regular files are indexed. Data of any other type, such as a directory,
                    // is still skipped below. A repeated name replaces the earlier entry.
                    if (type == '0' || type == '\u0000') {
                        entries[name] = Entry(offset, size)
                    }
                    // The data is padded to whole blocks.
                    val dataBlocks = (size + BLOCK_SIZE - 1) / BLOCK_SIZE * BLOCK_SIZE
                    ByteStreams.skipFully(input, dataBlocks)
                    offset += dataBlocks
                }
            }
            return TarIndex(tarFile, entries)
        }

        /**
         * Takes up to length bytes from start, stops at the first NUL and decodes the result as
         * UTF-8. A field that fills its whole width has no NUL.
         */
        private fun field(header: ByteArray, start: Int, length: Int): String {
            var end = start
            while (end < start + length && header[end] != 0.toByte()) end++
            return String(header, start, end - start, Charsets.UTF_8)
        }
    }
}
