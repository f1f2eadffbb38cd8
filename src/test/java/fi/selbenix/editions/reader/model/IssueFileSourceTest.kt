/*
 * Checks that IssueFileSource returns the same file contents when it reads through a TarIndex,
 * from an unpacked folder, and after a round trip through a Parcel. The tar is built by hand:
 * ustar headers, a directory entry first, and two zero blocks at the end.
 */
package fi.selbenix.editions.reader.model

import android.os.Parcel
import fi.selbenix.editions.reader.loading.TarIndex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class IssueFileSourceTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The 512-byte header holds the name at 0, the size as 11 octal digits at 124, the type at 156
     * and the ustar magic at 257. A size of 700 is written as 00000001274.
     */
    private fun tarHeader(name: String, size: Int, type: Char) = ByteArray(512).also { header ->
        name.toByteArray().copyInto(header)
        "%011o".format(size).toByteArray().copyInto(header, 124)
        header[156] = type.code.toByte()
        "ustar".toByteArray().copyInto(header, 257)
    }

    private fun writeTar(file: File, files: Map<String, String>) {
        val out = ByteArrayOutputStream()
        // A directory entry of type 5. The final checks expect the tar source not to list it.
        out.write(tarHeader("pages/", 0, '5'))
        for ((name, text) in files) {
            val data = text.toByteArray()
            out.write(tarHeader(name, data.size, '0'))
            // copyOf pads with zeros to whole blocks, so 700 bytes become 1024.
            out.write(data.copyOf((data.size + 511) / 512 * 512))
        }
        out.write(ByteArray(1024))
        file.writeBytes(out.toByteArray())
    }

    /**
     * The !! fails the test when the file has no stream.
     */
    private fun IssueFileSource.text(path: String) = fileStream(path)!!.use { String(it.readBytes()) }

    @Test
    fun readsFilesThroughTarIndexAndFolderAndAfterParcel() {
        // pages/1.pdf has 700 bytes, so it spans two blocks and does not end on a block boundary.
        val files = mapOf("issue.json" to "{\"id\":1}", "pages/1.pdf" to "x".repeat(700))
        val tarFile = folder.newFile("issue.tar").also { writeTar(it, files) }

        val tarSource = IssueFileSource(folder.root, TarIndex.fromTarFile(tarFile))
        val unpacked = folder.newFolder("unpacked")
        files.forEach { (name, text) -> unpacked.resolve(name).apply { parentFile!!.mkdirs() }.writeText(text) }
        val folderSource = IssueFileSource(unpacked)

        val parcel = Parcel.obtain()
        tarSource.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The source is rebuilt from what tarSource wrote, after the parcel is rewound to its
        // start.
        val parcelled = IssueFileSource.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        for (source in listOf(tarSource, folderSource, parcelled)) {
            files.forEach { (name, text) -> assertEquals(text, source.text(name)) }
            assertTrue(source.fileExists("pages/1.pdf"))
            assertFalse(source.fileExists("missing.json"))
        }
        assertFalse(tarSource.fileExists("pages/"))
        assertNull(tarSource.fileStream("missing.json"))
        assertNull(parcelled.fileStream("missing.json"))
    }
}
