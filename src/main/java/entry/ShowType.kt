/*
 * Lists display types, each tagged with its own single-bit flag value.
 */
package entry

enum class ShowType(val flag: Long) {
    NORMAL_TEXT(0x8L),
    MONEY(0x10L),
    DISCOUNT(0x20L),
    NUMBER(0x40L),
    PRICE(0x100000L),
    DATA(0x800000L),
    TAX(0x80L),
    INT(0x0100)
}
