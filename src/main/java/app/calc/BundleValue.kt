/*
 * Reads values by key from an Android Bundle; a missing key yields null.
 */
package app.calc

import android.os.Bundle

/**
 * 从Bundle读取数据
 */
class BundleValue<V>(private val dataBundle: Bundle) : DataSupply<V> {
    override fun get(key: String): V? {
        @Suppress("UNCHECKED_CAST")
        return dataBundle.get(key) as? V
    }
}
