/*
 * Builds a Bluetooth print job for a sales-collection summary, reading every value from the
 * bundle. The bill rows come from the "list" parcelable, and the date range and totals are looked
 * up under the same labels that get printed. The output is a centred title, the dates, a header
 * row, one row per bill, the totals and the print time.
 */
package app.orderprint

import android.os.Bundle
import com.renlalix.printer.Align
import com.renlalix.printer.BlueTaskBuilder
import com.renlalix.printer.PrinterConnection
import com.renlalix.printer.layout.PrinterHelper
import utils.BillUtils
import utils.CommonUtils
import utils.ListParcelable
import java.util.Date

class SalesReceiptPrinter(private val address: String) : Printer {
    override fun build(bundle: Bundle): PrinterConnection {
        // These label arrays are printed and also used as lookup keys in the bundle and in each
        // bill map, so changing a label changes both the output and the lookup.
        val exFields = arrayOf("开始日期", "结束日期")
        val billFields = arrayOf("客户名称", "销售金额", "实收金额", "欠款金额", "整单优惠")
        val totalFields = arrayOf("销售金额合计", "实收金额合计", "欠款金额合计", "整单优惠合计")
        val bills = bundle.getParcelable<ListParcelable<Map<String, String>>>("list")?.list
        val builder = BlueTaskBuilder(address)
        builder.line("销售收款汇总", true, true, false, Align.CENTER)
        // printType is used as an ordinal into PaperType. It must lie within the enum's range, or
        // values() indexing throws; when it is absent, 0 selects the first paper type.
        builder.model = PrinterHelper.PaperType.values()[bundle.getInt("printType", 0)]
        exFields.forEach {
            builder.text("$it:${bundle.getString(it, "")}")
        }
        builder.appendChar('=')
        builder.newLineWith {
            billFields.forEach { column -> text(column) }
        }
        builder.appendChar('-')
        // When the bundle has no "list", bills is null and only the header, separators and totals
        // are printed.
        bills?.forEach { child ->
            builder.newLineWith {
                // The first column is the customer name, the others are amounts
                billFields.forEachIndexed { index, column ->
                    if (index == 0)
                        text(BillUtils.toStringOrEmpty(child[column]))
                    else text(CommonUtils.formatMoneyDefault(child[column]))
                }
            }
        }
        builder.appendChar('=')
        totalFields.forEach {
            builder.text("$it:${CommonUtils.formatMoneyDefault(bundle.getString(it, ""))}")
        }
        builder.text("打印日期:${BillUtils.dateTimeFormat.format(Date())}")
        builder.spaces(2)
        return builder.build()
    }

}
