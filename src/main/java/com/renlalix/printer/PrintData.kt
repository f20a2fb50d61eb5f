/*
 * Data handed to a connection's print, offered both as bytes and as text.
 */
package com.renlalix.printer

interface PrintData {
    val bytes2: ByteArray
    val text: CharSequence
}
