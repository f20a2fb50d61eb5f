/*
 * Exposes a shared do-nothing callback and wraps a Cursor in CursorIterable with a reverse flag.
 */
package unnamed

import android.database.Cursor

val noOpAction: ((Any) -> Unit) = NoOpAction

fun Cursor.toWarp(reverse: Boolean = false): Iterable<Cursor> = CursorIterable(this, reverse)
