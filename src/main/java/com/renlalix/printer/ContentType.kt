/*
 * Sealed base for item kinds such as BarcodeType, QrCodeType and EmptyType.
 */
package com.renlalix.printer

sealed class ContentType
