/*
 * View kinds as bit flags; plus and toFlag widen them to Long inside a Flag.
 */
package entry

enum class ViewType(val flag: Int) {
    Text(1),
    InputText(2),
    CheckedBox(4),
    Image(1 shl 24),
    Spinner(1 shl 25),
    ;

    operator fun plus(flag: ShowType) = Flag(this.flag.toLong() or flag.flag)

    fun toFlag() = Flag(this.flag.toLong())
}
