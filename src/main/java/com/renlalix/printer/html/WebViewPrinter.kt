/*
 * Prints stored PrintData through the Android print framework. connect turns the data's text into
 * a WebView on the main thread, waits until the page has loaded, starts a print job and emits
 * whether it succeeded. print only swaps the stored data, and disposing the connect subscription
 * cancels the job.
 */
package com.renlalix.printer.html

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.print.PrintJob
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.renlalix.printer.PrintData
import com.renlalix.printer.PrinterConnection
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

@TargetApi(19)
class WebViewPrinter(htmlWriter: PrintData):PrinterConnection{
    var writer=htmlWriter
        private set
    @SuppressLint("SetJavaScriptEnabled")
    fun buildView(context: Context):Observable<View>{
        // The current writer is captured when connect is called, so a later print call does not
        // change a stream that has already been built.
        return Observable.just(writer)
            .map { it.text.toString() }
            .observeOn(AndroidSchedulers.mainThread())
            .map(WebViewFactory(context))
            .subscribeOn(Schedulers.single())
    }

    override fun print(value: PrintData) {
        writer=value
    }

    override fun connect(context: Context): Observable<Boolean> {
        // Each connect call gets its own reference, shared by the starter that fills it and the
        // canceller that reads it.
        val atomicReference = Ref.ObjectRef<PrintJob?>()
        atomicReference.element=null
        // the print job is cancelled when the subscription is disposed
        return buildView(context)
            // The print adapter prints what the WebView has loaded, so it is made once the page
            // has finished loading.
            .concatMap { view ->
                Observable.create<View> { emitter ->
                    (view as WebView).webViewClient = object : WebViewClient() {
                        override fun onPageFinished(page: WebView, url: String?) {
                            emitter.onNext(page)
                            emitter.onComplete()
                        }
                    }
                }
            }
            .concatMap(PrintStarter(context, atomicReference))
            .doOnDispose(PrintCanceller(atomicReference))
    }

    override fun close() {
    }


}
