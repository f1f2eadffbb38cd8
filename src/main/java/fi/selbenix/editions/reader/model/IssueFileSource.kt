/*
 * Gives access to a downloaded issue's files, read either from an unpacked directory or through a
 * TarIndex, and lets the source be passed between Android components as a Parcelable. The
 * fileExists and fileStream methods both pick their branch from whether tarIndex is null. The
 * parcel layout and CREATOR must read fields in the same order they are written.
 */
package fi.selbenix.editions.reader.model

import android.os.Parcel
import android.os.Parcelable
import fi.selbenix.editions.reader.loading.TarIndex
import io.sentry.instrumentation.file.SentryFileInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class IssueFileSource @JvmOverloads constructor(
    // used only if tarIndex is null
    val issueContentsDir: File,
    // if null, this source points to an uncompressed, unpacked directory of a downloaded issue
    // otherwise, files are read through this index
    private val tarIndex: TarIndex? = null
) : Parcelable {

    fun fileExists(filePath: String) =
        if (tarIndex != null) tarIndex.entries[filePath] != null
        else issueContentsDir.resolve(filePath).exists()

    /**
     * In tar mode, a path missing from the index gives null. In directory mode, the file is opened
     * directly and wrapped in Sentry's file stream, so a missing file fails when it is opened
     * instead of giving null.
     */
    fun fileStream(filePath: String): InputStream? {
        return if (tarIndex != null) {
            tarIndex.entries[filePath]?.let { tarIndex.entryStream(it) }
        } else {
            val file = issueContentsDir.resolve(filePath)
            SentryFileInputStream.Factory.create(FileInputStream(file), file)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(issueContentsDir)
        // A 0/1 flag comes before the index so createFromParcel knows whether a TarIndex follows.
        // Any change here must be matched in CREATOR.
        dest.writeInt(if (tarIndex != null) 1 else 0)
        tarIndex?.writeToParcel(dest, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IssueFileSource> =
            object : Parcelable.Creator<IssueFileSource> {
                override fun createFromParcel(parcel: Parcel): IssueFileSource =
                    IssueFileSource(
                        parcel.readSerializable() as File,
                        if (parcel.readInt() == 0) null else TarIndex.CREATOR.createFromParcel(parcel)
                    )

                override fun newArray(size: Int): Array<IssueFileSource?> = arrayOfNulls(size)
            }
    }
}
