/*
 * Creates a WebView with JavaScript, zoom and a wide viewport enabled, and loads the given HTML
 * string into it as UTF-8 with no base URL. A WebView must be built on the main thread, which is
 * where WebViewPrinter calls this.
 */
package com.renlalix.printer.html

import android.content.Context
import android.view.View
import android.webkit.WebView
import io.reactivex.functions.Function

class WebViewFactory(private val context: Context): Function<String, View> {

    override fun apply(t: String): View {
        return WebView(context).apply {
            settings.apply {
                javaScriptCanOpenWindowsAutomatically = true
                allowContentAccess = true
                useWideViewPort = true
                loadWithOverviewMode = true
                builtInZoomControls = true
                javaScriptEnabled = true
                setSupportZoom(true)
            }
            loadDataWithBaseURL(null, t, "text/HTML", "UTF-8", null)
        }
    }

}
