/*
 * Describes one print line, with a title, an integer type and six formatting flags, and converts
 * it to and from a Parcel and a JSONObject. Both forms carry the same eight values; the Parcel
 * stores each flag as the int 1 or 0, and the JSON stores it as a boolean.
 */
package app.orderprint

import utils.BillUtils
import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import unnamed.getBooleanOrFalse
import unnamed.getIntOrZero
import unnamed.getStringOrNull

data class PrintItem(
    val title: String,
    val type: Int,
    var head: Boolean = false,
    var bold: Boolean = false,
    var heighten: Boolean = false,
    var center: Boolean = false,
    var qrCode: Boolean = false,
    var image: Boolean = false,
) : Parcelable {
    /**
     * Reads the values in the exact order writeToParcel writes them; changing one order without
     * the other silently swaps fields. A null title string throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeInt(type)
        dest.writeInt(if (head) 1 else 0)
        dest.writeInt(if (bold) 1 else 0)
        dest.writeInt(if (heighten) 1 else 0)
        dest.writeInt(if (center) 1 else 0)
        dest.writeInt(if (qrCode) 1 else 0)
        dest.writeInt(if (image) 1 else 0)
    }

    /**
     * Returns 0 because only strings and ints are written, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Uses the same keys that fromJson reads, so output from here can be passed back to fromJson.
     */
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("title", title)
        jsonObject.put("type", type)
        jsonObject.put("head",head)
        jsonObject.put("bold",bold)
        jsonObject.put("heighten",heighten)
        jsonObject.put("center",center)
        jsonObject.put("qrCode",qrCode)
        jsonObject.put("image",image)
        return jsonObject
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PrintItem> = object : Parcelable.Creator<PrintItem> {
            override fun createFromParcel(parcel: Parcel): PrintItem {
                return PrintItem(parcel)
            }

            override fun newArray(size: Int): Array<PrintItem?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The title passes through BillUtils.toStringOrEmpty, and each flag goes through
         * getBooleanOrFalse, so a missing key leaves that flag false.
         */
        fun fromJson(jsonObj: JSONObject): PrintItem {
            val printItem =
                PrintItem(BillUtils.toStringOrEmpty(jsonObj.getStringOrNull("title")), jsonObj.getIntOrZero("type"))
            printItem.head = jsonObj.getBooleanOrFalse("head")
            printItem.bold = jsonObj.getBooleanOrFalse("bold")
            printItem.heighten = jsonObj.getBooleanOrFalse("heighten")
            printItem.center = jsonObj.getBooleanOrFalse("center")
            printItem.qrCode = jsonObj.getBooleanOrFalse("qrCode")
            printItem.image = jsonObj.getBooleanOrFalse("image")
            return printItem
        }
    }
}
