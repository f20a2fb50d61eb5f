/*
 * Describes one bill attachment sent for a user, and prints itself as JSON.
 */
package entry

import com.google.gson.Gson

data class BillImage(val UserID:String,val mAutoID:String,val mBillType:String,val mDisplayOrder:String,val mFileSize:String,val mFileSizeStr:String,val TerminalType:String="Android") {
    /**
     * Gson serializes every field, so TerminalType is included even when left at Android.
     */
    override fun toString(): String {
        val gson=Gson()
        return gson.toJson(this)
    }
}
