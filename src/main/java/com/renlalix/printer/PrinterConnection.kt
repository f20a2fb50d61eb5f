/*
 * Connection built from rows; connect reports through an RxJava Observable and close releases it.
 */
package com.renlalix.printer

import android.content.Context
import java.io.Closeable

interface PrinterConnection : Closeable {
    fun connect(context: Context): io.reactivex.Observable<Boolean>
    fun print(data: PrintData)
}
