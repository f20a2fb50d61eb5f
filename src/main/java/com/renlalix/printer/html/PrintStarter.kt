/*
 * Turns a loaded WebView into a print job and an Observable that emits one Boolean when printing
 * ends, then completes. The started job is stored in the shared reference, so the completion
 * callback can check its state and a canceller can cancel it.
 */
package com.renlalix.printer.html

import android.content.Context
import android.os.Build
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.view.View
import android.webkit.WebView
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

class PrintStarter(private val context: Context,private val jobRef:Ref.ObjectRef<PrintJob?>): Function<View, Observable<Boolean>> {

    override fun apply(view: View): Observable<Boolean> {
        return Observable.create(object:ObservableOnSubscribe<Boolean>{
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                // Throws ClassCastException if the view is not a WebView.
                val webView = view as WebView
                val printManager = context.getSystemService(Context.PRINT_SERVICE) as? PrintManager
                val printAdapter: PrintDocumentAdapter =
                    if (Build.VERSION.SDK_INT >= 21) webView.createPrintDocumentAdapter("default")
                    else webView.createPrintDocumentAdapter()
                // when printing ends, emit whether the job started without failing or being cancelled
                val adapter = BillListContract(printAdapter) {
                    // A null job, as when no print service is found, gives false, because
                    // null==true is false.
                    emitter.onNext(
                        jobRef.element?.isStarted==true&&jobRef.element?.isFailed==false&&jobRef.element?.isCancelled==false
                    )
                    emitter.onComplete()
                }
                // The current time in milliseconds serves as the job name.
                val jobName:String = System.currentTimeMillis().toString()
                jobRef.element=printManager?.print(jobName, adapter, PrintAttributes.Builder().build())
            }
        })
    }

}
