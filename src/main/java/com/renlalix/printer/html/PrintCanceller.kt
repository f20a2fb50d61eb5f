/*
 * Dispose hook that cancels the print job held in the shared reference, if one is set.
 */
package com.renlalix.printer.html

import android.print.PrintJob
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

class PrintCanceller(private val jobRef:Ref.ObjectRef<PrintJob?>): Action {
    override fun run() {
        jobRef.element?.cancel()
    }

}
