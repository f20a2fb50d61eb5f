/*
 * Wraps a print adapter so its caller learns when printing ends. The print framework calls
 * onStart, then onLayout and onWrite, then onFinish. Each call passes its arguments and callbacks
 * through unchanged, so the wrapped adapter reports its own results to the framework.
 */
package com.renlalix.printer.html

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter

/**
 * Hands every step of the print to the WebView's adapter and runs onFinished once the print
 * framework finishes with the document.
 */
class BillListContract(
    private val adapter: PrintDocumentAdapter,
    private val onFinished: () -> Unit
) : PrintDocumentAdapter() {

    override fun onStart() {
        adapter.onStart()
    }

    override fun onLayout(
        oldAttributes: PrintAttributes?,
        newAttributes: PrintAttributes?,
        cancellationSignal: CancellationSignal?,
        callback: LayoutResultCallback?,
        extras: Bundle?
    ) {
        adapter.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, extras)
    }

    override fun onWrite(
        pages: Array<out PageRange>?,
        destination: ParcelFileDescriptor?,
        cancellationSignal: CancellationSignal?,
        callback: WriteResultCallback?
    ) {
        adapter.onWrite(pages, destination, cancellationSignal, callback)
    }

    override fun onFinish() {
        adapter.onFinish()
        // This runs only after the wrapped adapter's onFinish returns, so that adapter has already
        // finished its own cleanup. If that call throws, onFinished is never called.
        onFinished()
    }
}
