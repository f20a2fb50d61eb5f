/*
 * Makes a Set parcelable by writing it out as a list and building a new set again on read.
 */
package entry

import android.os.Parcel
import android.os.Parcelable

class SetContainer<T> : Parcelable {
    var set: Set<T>

    constructor(set: Set<T>) {
        this.set = set
    }

    /**
     * Reads the list into a new ArrayList, and toSet then drops any duplicates while keeping
     * element order.
     */
    constructor(source: Parcel) : this(ArrayList<T>().also { source.readList(it as List<Any>,ArrayList::class.java.classLoader) }.toSet())

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // Writes nothing when the destination is null, and every element must be a type that
        // Parcel.writeList accepts.
        dest?.writeList(set.toList() as List<Any>)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SetContainer<*>> = object : Parcelable.Creator<SetContainer<*>> {
            override fun createFromParcel(source: Parcel): SetContainer<*> = SetContainer<Any>(source)

            override fun newArray(size: Int): Array<SetContainer<*>?> = arrayOfNulls(size)
        }
    }
}
