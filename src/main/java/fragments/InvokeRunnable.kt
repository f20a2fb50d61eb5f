/*
 * Adapts a Kotlin lambda to Runnable; run invokes the lambda once.
 */
package fragments

internal  class InvokeRunnable(private val action:()->Unit):Runnable {
    override fun run() {
        action.invoke()
    }

}
