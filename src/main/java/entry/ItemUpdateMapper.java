package entry;

import io.reactivex.functions.Function;

import utils.ConfigLoader;

public final class ItemUpdateMapper implements Function {
    private final ConfigLoader.ConfigMap target;

    public ItemUpdateMapper(ConfigLoader.ConfigMap permissionMap) {
        this.target = permissionMap;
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
