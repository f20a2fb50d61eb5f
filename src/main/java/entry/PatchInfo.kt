/*
 * Carries patch download details through Android parcels, where writeToParcel and
 * Creator.createFromParcel must keep the same field order.
 */
package entry

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

data class PatchInfo(
    @Keep
    val apkMd5: String,
    @Keep
    val url: String,
    @Keep
    val checkMd5: Boolean,
    @Keep
    val patchMd5: String,
    @Keep
    val timeStamp: Long
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PatchInfo> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(apkMd5)
        parcel.writeString(url)
        // The flag goes into the parcel as an int: true becomes 1 and false becomes 0.
        parcel.writeInt(if (checkMd5) 1 else 0)
        parcel.writeString(patchMd5)
        parcel.writeLong(timeStamp)
    }

    class Creator : Parcelable.Creator<PatchInfo> {
        override fun createFromParcel(parcel: Parcel): PatchInfo {
            // Reads the fields in the order they were written; if any string comes back null, the
            // !! throws a NullPointerException.
            return PatchInfo(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<PatchInfo?> {
            return arrayOfNulls(size)
        }
    }
}
