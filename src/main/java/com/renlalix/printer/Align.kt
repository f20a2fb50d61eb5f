/*
 * Lists the four horizontal placements that a text item can carry.
 */
package com.renlalix.printer

enum class Align {
    LEFT,CENTER, RIGHT,FILL
}
