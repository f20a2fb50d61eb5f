package app.orderprint

import android.os.Bundle
import com.renlalix.printer.PrinterConnection

/**
 * Each implementation reads the bill Bundle and returns a PrinterConnection to run; RemotePrinter returns itself.
 */
interface Printer {
    fun build(bundle: Bundle): PrinterConnection
}
