package entry;

import androidx.fragment.app.Fragment;

import io.reactivex.functions.Function;

import utils.ConfigLoader;

public final class ItemFragmentMapper implements Function {
    private final Fragment fragment;
    private final ConfigLoader.ConfigMap target;

    public ItemFragmentMapper(ConfigLoader.ConfigMap permissionMap, Fragment fragment) {
        this.target = permissionMap;
        this.fragment = fragment;
    }

    /**
     * Merges the incoming map into the captured target, then returns the target instead of the
     * incoming map.
     */
    @Override
    public final Object apply(Object obj) {
        ConfigLoader.ConfigMap permissionMap = this.target;
        permissionMap.putAll((ConfigLoader.ConfigMap) obj);
        return permissionMap;
    }
}
