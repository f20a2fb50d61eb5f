/*
 * Builds a Bluetooth print job from settings saved as JSON in user preferences for each order
 * type: copies, blank lines before and after, and paper model, then one text line with
 * billData.povName. Without saved settings it prints 1 copy on model index 0, with 1 blank line
 * before the text and 3 after.
 */
package app.orderprint

import utils.PreferenceHelper
import android.content.Context
import android.os.Bundle
import app.bill.BillData
import com.renlalix.printer.BlueTaskBuilder
import com.renlalix.printer.PrinterConnection
import com.renlalix.printer.layout.PrinterHelper.PaperType
import org.json.JSONException
import org.json.JSONObject
import unnamed.getIntOrDefault
import unnamed.getIntOrZero

class JsonReceiptPrinter(private val context: Context, private val address: String) : Printer {

    override fun build(bundle: Bundle): PrinterConnection {
        val billData = BillData(bundle)
        // The key is "printJson", then orderType, then "false"; orderType 2 gives
        // "printJson2false".
        val json = PreferenceHelper.getUserValue(context,
            "printJson" + billData.orderType + false,
            "")
        var blankNum = 3
        var printNum = 1
        var headerBlankNum = 1
        var printType = 0

        // An empty or malformed string throws at JSONObject(json) and is swallowed, so every
        // default stays; a later failure keeps the values read before it.
        try {
            val obj = JSONObject(json)
            printNum = obj.getIntOrDefault("printNum", 1)
            blankNum = obj.getIntOrDefault("blankNum", 3)
            headerBlankNum = obj.getIntOrDefault("headerBlankNum", 1)
            // printType has its own catch, so a failure there still keeps the three values read
            // above.
            try {
                printType = obj.getIntOrZero("printType")
            } catch (e: JSONException) {
            }
        } catch (e: JSONException) {
        }

        val builder = BlueTaskBuilder(address)
        // printType must index PaperType.values(); an out-of-range value throws.
        builder.model = PaperType.values()[printType]
        builder.copies = printNum
        // Output order is header blanks, the name, then trailing blanks.
        builder.spaces(headerBlankNum)
        builder.text(billData.povName)
        builder.spaces(blankNum)
        return builder.build()
    }

    companion object {
        val tag = JsonReceiptPrinter::class.java.canonicalName
    }
}
