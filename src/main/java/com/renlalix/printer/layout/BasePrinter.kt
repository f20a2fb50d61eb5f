/*
 * Holds the paper type, charset and rows shared by printers that implement both PrintData and
 * PrintSink; toString returns the text rendering of those rows.
 */
package com.renlalix.printer.layout

import com.renlalix.printer.PrintData
import com.renlalix.printer.PrintSink
import com.renlalix.printer.Row
import com.renlalix.printer.layout.PrinterHelper.PaperType
import java.nio.charset.Charset

abstract class BasePrinter (
    protected val printerType: PaperType,
    protected val charset: Charset,
    protected val rows: List<Row>
) : PrintData, PrintSink {
    override fun toString(): String {
        return text.toString()
    }
}
