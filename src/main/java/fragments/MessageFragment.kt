package fragments

/**
 * Message channel of the dialog fragments: a dialog that checks its input reports each refusal
 * through Callback, and the host shows it (SerialDialogFragment.onError).
 */
object MessageFragment {
    fun interface Callback {
        /** message is the text to show; error is the cause, or null for a plain check failure. */
        fun showMessage(message: String, error: Throwable?)
    }
}
