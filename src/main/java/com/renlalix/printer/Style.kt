package com.renlalix.printer

/**
 * Immutable text flags; data class equality compares all three.
 */
data class Style(val bold: Boolean = false, val double: Boolean = false, val underLine: Boolean = false)
