package app.bill

import io.reactivex.functions.BiFunction
import utils.ConfigLoader

object MapMergeFunction : BiFunction<ConfigLoader.PermissionMap, ConfigLoader.PermissionMap,
        ConfigLoader.PermissionMap> {
    override fun apply(t1: ConfigLoader.PermissionMap,
                       t2: ConfigLoader.PermissionMap): ConfigLoader.PermissionMap {
        // Entries from t2 overwrite equal keys in t1. t1 is changed in place and returned, and no
        // new map is made.
        t1.putAll(t2)
        return t1
    }
}
