/*
 * Wraps an Android Cursor as an Iterable that walks its rows forward or backward, yielding the
 * cursor itself at each row; close closes the cursor.
 */
package unnamed

import android.database.Cursor
import java.io.Closeable

class CursorIterable(
    val cursor: Cursor,
    val reverse: Boolean,
) : Closeable, Iterable<Cursor> {
    val positioned: Boolean = if (reverse) {
        cursor.moveToLast()
    } else {
        cursor.moveToFirst()
    }
    /**
     * Position is stored on this object, not on the iterator, so a second iterator resumes where
     * the first one stopped.
     */
    var position: Int = if (reverse) {
        cursor.count - 1
    } else {
        0
    }

    override fun close() {
        val cursor = this.cursor
        cursor.close()
    }

    override fun iterator(): Iterator<Cursor> {
        return object : Iterator<Cursor> {
            override fun next(): Cursor {
                return this@CursorIterable.cursor
            }

            /**
             * Each call moves the cursor and advances position, so call it exactly once per next.
             * moveToPosition fails at count or -1, which ends the loop, and an empty cursor is
             * never positioned.
             */
            override fun hasNext(): Boolean {
                return this@CursorIterable.positioned && this@CursorIterable.cursor.moveToPosition(
                    when {
                        this@CursorIterable.reverse -> this@CursorIterable.position--
                        else -> this@CursorIterable.position++
                    }
                )
            }

        }
    }
}
