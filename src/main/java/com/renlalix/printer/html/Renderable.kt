/*
 * Print sink that renders itself by appending markup to a StringBuilder.
 */
package com.renlalix.printer.html

import com.renlalix.printer.PrintSink

interface Renderable:PrintSink {
    fun writeTo(sb:StringBuilder)
}
