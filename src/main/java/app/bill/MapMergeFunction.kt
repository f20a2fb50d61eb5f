/*
 * Rx BiFunction that merges two ConfigMaps by copying the second into the first.
 */
package app.bill

import io.reactivex.functions.BiFunction
import utils.ConfigLoader

object MapMergeFunction : BiFunction<ConfigLoader.ConfigMap, ConfigLoader.ConfigMap,
        ConfigLoader.ConfigMap> {
    override fun apply(t1: ConfigLoader.ConfigMap,
                       t2: ConfigLoader.ConfigMap): ConfigLoader.ConfigMap {
        // Mutates and returns t1; keys present in both end up with t2's value.
        t1.putAll(t2)
        return t1
    }
}
