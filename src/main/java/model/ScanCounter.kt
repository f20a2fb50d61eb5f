/*
 * Holds one process-wide mutable counter that starts at zero.
 */
package model

object ScanCounter {
    var count = 0
}
