package network

import android.app.Activity
import android.content.Context
import capture.DataCallback

/**
 * Builds request callbacks from lambdas.
 */
object ResponseCallbacks {

    /**
     * Rows go to onSuccess and failures to onError while owner lives; once an owning activity is
     * finishing or destroyed, results are dropped.
     */
    @JvmStatic
    @JvmOverloads
    fun create(
        owner: Context,
        onSuccess: (List<Map<String, String>>, Array<String>) -> Unit,
        onError: (String, Exception?) -> Unit = { _, _ -> }
    ): DataCallback = object : DataCallback {
        override fun onDataLoaded(data: List<Map<String, String>>, keys: Array<String>?, isEmpty: Boolean) {
            if (isAlive(owner)) onSuccess(data, keys ?: emptyArray())
        }

        override fun onError(msg: String, e: Exception?) {
            if (isAlive(owner)) onError(msg, e)
        }
    }

    private fun isAlive(owner: Context) =
        !(owner is Activity && (owner.isFinishing || owner.isDestroyed))
}
