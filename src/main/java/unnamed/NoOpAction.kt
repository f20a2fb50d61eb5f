/*
 * A singleton callback that accepts any value and does nothing.
 */
package unnamed

object NoOpAction : (Any) -> Unit {
    override fun invoke(p1: Any) {
    }
}
