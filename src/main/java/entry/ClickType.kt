package entry

/**
 * What tapping a bill field opens. Each flag is a distinct single bit above those of ShowType and
 * ViewType, so a field's Flag can hold one ClickType next to its view and show types.
 */
enum class ClickType(val flag: Long) {
    STAFF(1L shl 32),
    STOCK(1L shl 33),
    PARTNER(1L shl 34),
    DATE(1L shl 35),
    DEPART(1L shl 36),
    ORGANIZED(1L shl 37),
    ACCOUNT(1L shl 38),
    GOODS(1L shl 39),
    TRAY(1L shl 40),
    CUSTOM(1L shl 41),
    VIP(1L shl 42),
    ADDRESS(1L shl 43),
    UNIT(1L shl 44),
    PRICE(1L shl 45),
    SERIAL(1L shl 46)
}
